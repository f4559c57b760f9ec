package com.test.bestvmediaplayer;

import android.app.Application;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;

/**
 * The player test app's Application: holds the one BesTVMediaPlayer its screens share.
 */
public class PlayerApplication extends Application {

    private BesTVMediaPlayer mPlayer;

    public BesTVMediaPlayer makeMediaPlayer() {
        if (mPlayer == null) {
            mPlayer = new BesTVMediaPlayer();
        }
        return mPlayer;
    }
}
