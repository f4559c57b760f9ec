package com.lanvezo.vrcinema;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's 2D screens that host support fragments.
 */
public class VRBaseActivity extends AppCompatActivity {
}
