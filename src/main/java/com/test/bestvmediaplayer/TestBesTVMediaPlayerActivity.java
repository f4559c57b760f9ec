/*
 * A launcher screen that reads a play URL from a text field and, when the play button is pressed,
 * stores it in the application's shared player before opening the player screen.
 */
package com.test.bestvmediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The test app's launcher: takes a play URL and opens PlayerActivity on it.
 */
public class TestBesTVMediaPlayerActivity extends Activity implements View.OnClickListener {

    private EditText mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_player);
        mUrl = (EditText) findViewById(R.id.etUrl);
        findViewById(R.id.btnPlay).setOnClickListener(this);
    }

    /**
     * The URL goes to the shared player before PlayerActivity starts, because the intent carries
     * no URL; whitespace is trimmed, so an empty field passes an empty string.
     */
    public void onClick(View v) {
        ((PlayerApplication) getApplication()).makeMediaPlayer().setPlayUrl(mUrl.getText().toString().trim());
        startActivity(new Intent(this, PlayerActivity.class));
    }
}
