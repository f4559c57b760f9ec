/*
 * Fetches the current user's profile on a worker thread and reports progress to a Handler:
 * MSG_REFRESH_START first, then one of MSG_REFRESH_SUCCESS with a UserInfo or MSG_REFRESH_FAIL
 * with a message string. The token is read from TokenUtil and must be non-empty before
 * UserInfoRequest runs through TaskUtil.doTaskInBackground. The JSON data of a successful result
 * is mapped to UserInfo by parseUserInfo. A server error code of 20036 also clears the locally
 * stored profile through TokenUtil.setLocalLogout.
 */
package com.lanvezo.vrcinema.token;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.bean.UserInfo;
import com.lanvezo.vrcinema.request.UserInfoRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.util.StringTool;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 后台刷新用户信息，结果回调主线程
 */

public class ThrdRefreshUserInfo extends Thread {

	/**
	 * These codes differ from ThrdLogout's 5 and 6 and ThrdSendVerifyCode's 1 and 2, so one
	 * Handler can tell the threads apart.
	 */
	public static final int MSG_REFRESH_START = 10;
	public static final int MSG_REFRESH_SUCCESS = 11;
	public static final int MSG_REFRESH_FAIL = 12;

	private Handler handler = null;
	private Context mContext = null;

	public ThrdRefreshUserInfo(Context context, Handler handler) {
		this.handler = handler;
		mContext = context;
	}

	public void cancel() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void run() {
		super.run();

		// START is posted before the context check, so a receiver sees it even when the run fails
		// at once.
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = MSG_REFRESH_START;
			handler.sendMessage(msg);
		}

		if (mContext == null) {
			System.err.println("mContext is null");
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_REFRESH_FAIL;
				msg.obj = "context为空";
				handler.sendMessage(msg);
			}
			return;
		}

		// TokenUtil returns "" rather than null when nothing is stored, so the emptiness check
		// below covers both.
		String token = TokenUtil.getToken();

		if (StringTool.isEmpty(token)) {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_REFRESH_FAIL;
				msg.obj = "token为空";
				handler.sendMessage(msg);
			}
			return;
		}

		UserInfoRequest userInfoReq = new UserInfoRequest(mContext);
		TaskResult result = new TaskResult();
		String taskStatus = TaskUtil.doTaskInBackground(mContext, userInfoReq,
				result);

		if (taskStatus.equals("ERROR")) {
			String errMsg = "请求异常";
			if (result != null
					&& result.getErrorCode() != 0) {
				
				// This clears UUID, nickname, phone and stored user info but leaves the token and
				// login type; the failure message is still sent below.
				if (result.getErrorCode() == 20036) {
					TokenUtil.setLocalLogout();
				}
				
				errMsg = result.getErrorMsg();
				if (errMsg == null) {
					errMsg = "请求异常";
				}
			}

			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_REFRESH_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
		} else if (taskStatus.equals("REFRESH_ERROR")) {
			String errMsg = mContext.getResources().getString(
					R.string.refresh_token_error);

			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_REFRESH_FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
		} else if (taskStatus.equals("SUCCESS")) {
			// A SUCCESS status can still end as a failure when the data cannot be parsed into a
			// UserInfo.
			UserInfo userInfo = parseUserInfo(result.getData());
			if (handler != null) {
				Message msg = Message.obtain(handler);
				if (userInfo != null) {
					msg.what = MSG_REFRESH_SUCCESS;
					msg.obj = userInfo;
				} else {
					msg.what = MSG_REFRESH_FAIL;
					msg.obj = "获取用户信息失败";
				}
				handler.sendMessage(msg);
			}
		} else {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = MSG_REFRESH_FAIL;
				msg.obj = "获取用户信息失败";
				handler.sendMessage(msg);
			}
		}
	}

	// 根据data字段获取解析用户信息
	private UserInfo parseUserInfo(Object data) {
		// findValue searches the whole tree and returns null for an absent field, so any missing
		// key throws on the following call and the method returns null rather than a partly filled
		// UserInfo; data that is not a JsonNode fails the cast the same way.
		UserInfo userInfo = null;
		try {
			JsonNode node = (JsonNode) data;
			userInfo = new UserInfo();
			userInfo.setUuid(node.findValue("uuid").asText());
			userInfo.setAvatar(node.findValue("avatar").asText());
			userInfo.setBirthday(node.findValue("birthday").asText());
			userInfo.setCellphone(node.findValue("cellphone").asText());
			// The defaults here apply when the node exists but holds no usable value; an absent
			// key still throws as described above.
			userInfo.setSex(node.findValue("gender").asInt(0));
			userInfo.setSexDesc(node.findValue("gender_desc").asText("保密"));
			userInfo.setNickname(node.findValue("nickname").asText());
			userInfo.setRegisterTime(node.findValue("register_time").asText());
			userInfo.setVipBeginTime(node.findValue("vip_begin_time").asText());
			userInfo.setVipEndTime(node.findValue("vip_end_time").asText());
			userInfo.setVipBeginTimeDesc(node.findValue("vip_begin_time_desc")
					.asText());
			userInfo.setVipEndTimeDesc(node.findValue("vip_end_time_desc")
					.asText());
			userInfo.setVip(node.findValue("is_vip").asBoolean());

		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		}

		return userInfo;
	}
}
