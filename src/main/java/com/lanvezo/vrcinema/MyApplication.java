package com.lanvezo.vrcinema;

import android.app.Application;
import android.content.Context;

/**
 * The VR app's Application: holds the application context for the no-argument helpers.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
