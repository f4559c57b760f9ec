package com.lanvezo.vrcinema.util;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanvezo.vrcinema.CustomWebViewActivity;

/**
 * The page's "Android" object; each call is handed to the web view screen, which runs it on the
 * UI thread.
 */
public class JSInteraction {

    private static final String TAG = "JSInteraction";

    private CustomWebViewActivity activity;

    public JSInteraction(CustomWebViewActivity activity) {
        this.activity = activity;
    }

    /** callBackJson: {"callback":"jsFunction"} */
    @JavascriptInterface
    public void getUserInfo(String callBackJson) {
        Log.d(TAG, "getUserInfo " + callBackJson);
        activity.getUserInfo(callBackJson);
    }

    @JavascriptInterface
    public void openLoginActivity() {
        activity.openLoginActivity();
    }

    @JavascriptInterface
    public void openRegisterActivity() {
        activity.openRegisterActivity();
    }

    /** shareInfoJson: {"title","txt","imgUrl","url","callback"} */
    @JavascriptInterface
    public void doShare(String shareInfoJson) {
        Log.d(TAG, "doShare " + shareInfoJson);
        activity.doShare(shareInfoJson);
    }
}
