package com.albeno.vr.toolkit;

import android.app.Activity;
import android.widget.Toast;

public class UnityToast {
    private Activity mActivity = null;
    private Toast m_tost;
    private boolean isStart = false;

    public UnityToast(Activity  activity) {
        this.mActivity = activity;
    }


    public void Show(final String msg,final int time) {
        // Runs on the UI thread so Show can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_tost == null) {
                    // One Toast is reused; time applies only on first creation, and later calls
                    // change just the text.
                    m_tost = Toast.makeText(mActivity, msg, time);
                }else {
                    m_tost.setText(msg);
                }
                    m_tost.show();
            }
        });
    }

}
