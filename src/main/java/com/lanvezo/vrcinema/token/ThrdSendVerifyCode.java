/*
 * Requests a verification code for a phone number on a worker thread and reports MSG_SEND_SUCCESS
 * or MSG_SEND_FAIL to a Handler, with an error string in obj on failure. setParams supplies the
 * phone number and type and must be called before start so that CaptchaRequest sees them. Status
 * strings from TaskUtil.doTaskInBackground are mapped to messages as in the other request threads.
 */
package com.lanvezo.vrcinema.token;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.request.CaptchaRequest;
import com.lanvezo.vrcinema.task.TaskUtil;

/**
 * @description 发送验证码的操作
 *
 */

public class ThrdSendVerifyCode extends Thread {

	public static final int MSG_SEND_SUCCESS = 1;
	public static final int MSG_SEND_FAIL = 2;
	
	private Handler handler = null;
	private Context mContext = null;
	private String cellphone;
	private String type;

	public ThrdSendVerifyCode(Context context, Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}
	
	public void setParams(String cellphone, String type) {
		this.cellphone = cellphone;
		this.type = type;
	}

	/**
	 * Besides dropping queued messages, clearing handler makes the later checks in run skip
	 * sending.
	 */
	public void cancel() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);//移除回调并删除所有消息
			handler = null;
		}
	}

	@Override
	public void run() {
		super.run();
		
		if (mContext == null) {
			System.err.println("mContext is null");
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_SEND_FAIL;
				msg.obj = "context为空";
				handler.sendMessage(msg);
			}
			return;
		}
		
		//获取验证码
		CaptchaRequest captchaReq = new CaptchaRequest(mContext);
		// Both fields are still null here if setParams was not called.
		captchaReq.setParams(cellphone, type);
		TaskResult result = new TaskResult();
		String taskStatus = TaskUtil.doTaskInBackground(mContext, captchaReq, result);
		
		if (taskStatus.equals("ERROR")) {
			String errMsg = "请求异常";
			// Server text replaces the default only for a non-zero error code with a non-null
			// message.
			if (result != null && result.getErrorCode() != 0) {
				errMsg = result.getErrorMsg();
				if (errMsg == null) {
					errMsg = "请求异常";
				}
			}
			
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_SEND_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}			
		} else if (taskStatus.equals("REFRESH_ERROR")) {
			String errMsg = mContext.getResources().getString(R.string.refresh_token_error);
			
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_SEND_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}			
		} else if (taskStatus.equals("SUCCESS")) {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_SEND_SUCCESS;
				handler.sendMessage(msg);
			}			
		} else {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_SEND_FAIL;
				msg.obj = "发送验证码失败";
				handler.sendMessage(msg);
			}			
		}
	}

}
