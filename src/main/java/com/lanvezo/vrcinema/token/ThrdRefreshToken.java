/*
 * Refreshes the token in the background with no callback, logging success when TaskUtil reports
 * "REFRESHED" and logging any exception; other statuses pass silently.
 */
package com.lanvezo.vrcinema.token;

import android.content.Context;

import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.util.L;

/**
 * @description 刷新token的操作
 */

public class ThrdRefreshToken extends Thread {
	private final String TAG = "ThrdRefreshToken";
	
	private Context mContext = null;

	public ThrdRefreshToken(Context context) {
		mContext = context;
	}
	
	@Override
	public void run() {
		try {
			String taskStatus = TaskUtil.refreshTokenInBackground(mContext);
			if (taskStatus.equals("REFRESHED")) {
				L.e(TAG,"后台刷新token成功");
			}			
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG,"后台刷新token捕获异常[" + e.getLocalizedMessage() + "]");
			L.e(TAG,"后台刷新token失败");
			// The thread was built without a Runnable, so this call has no effect.
			super.run();
		}
	}
}
