/*
 * Runs a logout request on its own thread and reports the outcome to a Handler as
 * MSG_LOGOUT_SUCCESS or MSG_LOGOUT_FAIL, with a message string in obj on failure. A missing
 * context or an empty token fails before any request is made. Otherwise
 * TaskUtil.doTaskInBackground returns a status string that selects the message. Each send is
 * skipped when handler is null.
 */
package com.lanvezo.vrcinema.token;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.request.LogoutRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.util.StringTool;

/**
 * @description 登出操作
 */

public class ThrdLogout extends Thread {

	public static final int MSG_LOGOUT_SUCCESS = 5;
	public static final int MSG_LOGOUT_FAIL = 6;
	
	private Handler handler = null;
	private Context mContext = null;
	private String token;

	public ThrdLogout(Context context, String token, Handler handler) {
		this.handler = handler;
		mContext = context;
		this.token = token;
	}

	/**
	 * Drops messages already queued on the handler; the handler stays set, so a run still in
	 * progress can post more.
	 */
	public void cancel() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void run() {
		// No Runnable was passed to Thread, so this call does nothing.
		super.run();
		
		if (mContext == null) {
			System.err.println("mContext is null");
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_FAIL;
				msg.obj = "context为空";
				handler.sendMessage(msg);
			}
			return;
		}
		
		if (StringTool.isEmpty(token)) {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_FAIL;
				msg.obj = "token为空";
				handler.sendMessage(msg);
			}
			return;
		}
		
		LogoutRequest logoutReq = new LogoutRequest(mContext, token);
		TaskResult result = new TaskResult();
		String taskStatus = TaskUtil.doTaskInBackground(mContext, logoutReq, result);
		
		// The server's message is used only when the result carries a non-zero error code and
		// non-null text; for example, an ERROR with code 0 reports "请求异常".
		if (taskStatus.equals("ERROR")) {
			String errMsg = "请求异常";
			if (result != null && result.getErrorCode() != 0) {
				errMsg = result.getErrorMsg();
				if (errMsg == null) {
					errMsg = "请求异常";
				}
			}
			
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}			
		} else if (taskStatus.equals("REFRESH_ERROR")) {
			String errMsg = mContext.getResources().getString(R.string.refresh_token_error);
			
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}			
		} else if (taskStatus.equals("SUCCESS")) {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_SUCCESS;
				handler.sendMessage(msg);
			}			
		} else {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_LOGOUT_FAIL;
				msg.obj = "Logout失败";
				handler.sendMessage(msg);
			}			
		}
	}

}
