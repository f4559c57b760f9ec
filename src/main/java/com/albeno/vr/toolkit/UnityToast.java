/*
 * Shows a message from any thread by posting to the activity's UI thread and reusing a single
 * Toast.
 */
package com.albeno.vr.toolkit;

import android.app.Activity;
import android.widget.Toast;

public class UnityToast {
    private Activity mActivity = null;
    private Toast mToast;
    private boolean isStart = false;

    public UnityToast(Activity  activity) {
        this.mActivity = activity;
    }


    public void Show(final String msg,final int time) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is created only once, so time applies on the first call; later calls
                // replace the text and keep that first duration.
                if (mToast == null) {
                    mToast = Toast.makeText(mActivity, msg, time);
                }else {
                    mToast.setText(msg);
                }
                    mToast.show();
            }
        });
    }

}
