/*
 * Runs the phone-number sign-up screen. A tap on the code button checks the number, starts a
 * ThrdSendVerifyCode thread and locks the button behind a 180-second countdown. A tap on register
 * checks the input, then sends phone, password and code through an AsyncTask. On success
 * finishTask stores the returned token and user id and starts a ThrdRefreshUserInfo thread. Its
 * messages reach UserInfoHandler, which saves the profile and finishes the screen with RESULT_OK.
 * The static mContext holds the live instance from onCreate to onDestroy, and the background work
 * reads it.
 */
package com.lanvezo.vrcinema.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.bean.UserInfo;
import com.lanvezo.vrcinema.dialog.LoadingDialog;
import com.lanvezo.vrcinema.dialog.UserHintDialog;
import com.lanvezo.vrcinema.httpReport.HttpReporterBuilder;
import com.lanvezo.vrcinema.httpReport.HttpReporterImpl;
import com.lanvezo.vrcinema.request.RegisterRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.token.ThrdLogout;
import com.lanvezo.vrcinema.token.ThrdRefreshUserInfo;
import com.lanvezo.vrcinema.token.ThrdSendVerifyCode;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.lanvezo.vrcinema.util.WeakHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.ref.WeakReference;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	/**
	 * Static, so a thread started by one instance reaches whichever instance set it last;
	 * onDestroy clears it only when it still points at the instance being destroyed.
	 */
	private static Context mContext;

	private ImageButton btnShowPw;
	private EditText etPhone;
	private EditText etVerifyCode;
	private EditText etPassword;

	private boolean fromWebView = false;
	private Button btnVerifyCode;
	private boolean canShowPassword = false;

	/**
	 * Built when the activity is constructed on the main thread, so the countdown runnable runs on
	 * the UI thread and may touch btnVerifyCode.
	 */
	Handler myHandler = new Handler();
	// 控制发送验证码的变量
	private int resendLeft = 0 ;
	/**
	 * Each tick subtracts one and schedules itself again one second later. Starting at 180, the
	 * first tick shows "179s", and the 180th tick reaches 0, restores the label and enables the
	 * button again.
	 */
	Runnable resendRun = new Runnable() {
		@Override
		public void run() {
			resendLeft--;
			if(resendLeft <= 0) {
				btnVerifyCode.setText("获取验证码");
				btnVerifyCode.setEnabled(true);
			} else {
				btnVerifyCode.setText(resendLeft+"s");
				myHandler.postDelayed(resendRun, 1000);
			}
		}
	};

	private ThrdRefreshUserInfo thrdRefreshUserInfo;
	private ThrdSendVerifyCode thrdSendVerifyCode = null;
	private int reSendTime = 0;
	/**
	 * mHandler takes ThrdSendVerifyCode results and userInfoHandler takes ThrdRefreshUserInfo
	 * messages; both hold the activity only weakly.
	 */
	private final Handler mHandler = new RegisterHandler(this);
	private final Handler userInfoHandler = new UserInfoHandler(this);

	/**
	 * Shared by every instance because UserInfoHandler is a static class; set true when a refresh
	 * starts and false on success or failure.
	 */
	private static boolean is_request_userinfo = false;

	/**
	 * Stops a second register request while one is running; set in onPreExecute and cleared in
	 * onCancelled or onPostExecute.
	 */
	private boolean is_request_register = false;

	/**
	 * Filled on the background thread in doInBackground and read in onPostExecute, where the
	 * finished AsyncTask hands its result back on the UI thread.
	 */
	private TaskResult taskResult = null;

	/**
	 * fromWebView decides whether the login link opens LoginActivity for a result or just closes
	 * this screen.
	 */
	public static void actionStart(Context context, boolean fromWebView) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("fromWebView", fromWebView);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Hides the navigation bar; with the sticky immersive flag, a swipe shows the bar only for
		// a moment.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(params);
		mContext = this;
		// Defaults to false when started without the extra, so the login link then just closes
		// this screen.
		fromWebView = getIntent().getBooleanExtra("fromWebView", false);
		etPhone = (EditText) findViewById(R.id.etPhoneNumber);
		etVerifyCode = (EditText) findViewById(R.id.etVrifyCode);
		etPassword = (EditText) findViewById(R.id.etPassword);

		btnVerifyCode = (Button) findViewById(R.id.bVerifyCode);

		btnShowPw = (ImageButton) findViewById(R.id.show_pw);
		btnShowPw.setOnClickListener(this);

		ImageButton titleBack = (ImageButton) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

		TextView loginLink = (TextView) findViewById(R.id.login_link);
		loginLink.setOnClickListener(this);

		// The same view as btnVerifyCode, looked up again to attach the listener.
		Button verifyCodeBtn = (Button) findViewById(R.id.bVerifyCode);
		verifyCodeBtn.setOnClickListener(this);

		Button registerBtn = (Button) findViewById(R.id.bRegister);
		registerBtn.setOnClickListener(this);



		TextView contractLink1 = (TextView) findViewById(R.id.contract_link1);
		contractLink1.setOnClickListener(this);

		TextView contractLink2 = (TextView) findViewById(R.id.contract_link2);
		contractLink2.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops pending verify-code messages and stops the send thread, then the countdown, so
		// neither acts on a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		if (thrdSendVerifyCode != null && thrdSendVerifyCode.isAlive()) {
			thrdSendVerifyCode.cancel();
			thrdSendVerifyCode.interrupt();
		}
		myHandler.removeCallbacks(resendRun);
		if (mContext == this) {
			mContext = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_back:
				myHandler.removeCallbacks(resendRun);
				finish();
				break;
			case R.id.show_pw:
				EditText password = (EditText) findViewById(R.id.etPassword);
				// When canShowPassword is true the text is visible now, so this branch masks it
				// again; the flag flips after either branch.
				if (canShowPassword) {
					btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.password));
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.spassword));
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				canShowPassword =!canShowPassword;
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				password.setSelection(password.getText().length());
				break;
			case R.id.bVerifyCode:
				// The number is checked before any thread starts; a bad number shows a toast and
				// starts no countdown.
				if (StringTool.isMobileNO(etPhone.getText().toString()))
					sendVerifyCode();
				else
					T.showShort(this, "手机号不合法，请重新输入");
				break;
			case R.id.login_link:
				myHandler.removeCallbacks(resendRun);
				// Opens LoginActivity with request code 8; onActivityResult closes this screen too
				// if login returns RESULT_OK.
				if (fromWebView) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("fromWebView", fromWebView);
					startActivityForResult(intent, 8);
				}
				else
					finish();
				break;
			case R.id.bRegister:
				sendToRegister();
				break;
			case R.id.contract_link1:
				myHandler.removeCallbacks(resendRun);
				WebViewActivity.actionStart(this, "https://h5.example/template/ServicesAgreement.html");
				break;
			case R.id.contract_link2:
				myHandler.removeCallbacks(resendRun);
				WebViewActivity.actionStart(this, "https://h5.example/template/PaidService.html");
				break;
			default:
				break;
		}
	}

	/**
	 * The button is disabled at once, whatever the send result; a failed send only shows a dialog
	 * and does not cut the 180-second wait short.
	 */
	private void sendVerifyCode() {
		thrdSendVerifyCode = new ThrdSendVerifyCode(mContext, mHandler);
		thrdSendVerifyCode.setParams(etPhone.getText().toString(), "0");
		thrdSendVerifyCode.start();
		reSendTime = 180;
		resendLeft = reSendTime;
		btnVerifyCode.setEnabled(false);
		myHandler.postDelayed(resendRun, 1000);
	}

	/**
	 * The phone is checked first, so only the first failing field gets a toast.
	 */
	private boolean checkInputValid() {
		boolean valid = false;
		if (!StringTool.isMobileNO(etPhone.getText().toString())) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!StringTool.isPwd(etPassword.getText().toString())) {
			Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Checks run in order: phone and password format, then a non-empty code, then the in-flight
	 * guard, and only then is a task built.
	 */
	private void sendToRegister() {
		if (!checkInputValid())
			return;
		if (TextUtils.isEmpty(etVerifyCode.getText().toString())) {
			T.showShort(mContext, "手机验证码为空");
			return;
		}
		if (is_request_register) {
			T.showShort(mContext, "正在请求注册，请稍后");
		} else {
			// Parameters come in as phone, password, code, in the order given to execute below and
			// passed on to RegisterRequest.setParams.
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					is_request_register = true;
					LoadingDialog.show(mContext, false);
				}

				@Override
				protected String doInBackground(String... params) {
					RegisterRequest request = new RegisterRequest(mContext);
					request.setParams(params[0], params[1], params[2]);
					taskResult = new TaskResult();
					String postStr = TaskUtil.doTaskInBackground(mContext, request, taskResult);
					// Checked after the blocking call: a task cancelled meanwhile drops its result
					// and returns "ERROR" instead.
					if (isCancelled()) {
						TaskUtil.doTaskCancel();
						taskResult = null;
						postStr = "ERROR";
					}
					return postStr;
				}

				@Override
				protected void onCancelled() {
					LoadingDialog.dismiss();
					is_request_register = false;
					TaskUtil.doTaskCancel();
				}

				@Override
				protected void onPostExecute(String postStr) {
					LoadingDialog.dismiss();
					is_request_register = false;
					// The listener receives the parsed root node, and finishTask reads the login
					// data from it.
					TaskUtil.doTaskPostWithActivity(mContext, postStr, taskResult, new TaskUtil.ITaskListener() {
						@Override
						public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
							finishTask(rootNode);
						}
					});
				}
			};
			task.execute(etPhone.getText().toString(), etPassword.getText().toString(), etVerifyCode.getText().toString());
		}
	}

	/**
	 * findValue searches the whole subtree, so "result", "token" and "userId" are matched at any
	 * depth. Both token and userId must be present and non-empty; then they are stored with login
	 * type "Phone", a user-info report is sent, and the profile refresh starts. Otherwise a toast
	 * names the empty fields.
	 */
	private void finishTask(JsonNode rootNode) {
		if (rootNode == null)
			return;
		JsonNode retNode = rootNode.findValue("result");
		// 获取到了TOKEN
		if (retNode != null && retNode.findValue("token") != null && !StringTool.isEmpty(retNode.findValue("token").asText()) && retNode.findValue("userId") != null && !StringTool.isEmpty(retNode.findValue("userId").asText())){
			String token = retNode.findValue("token").asText();
			String userId = retNode.findValue("userId").asText();
			TokenUtil.setToken(token);
			TokenUtil.setUUID(userId);
			TokenUtil.setLoginType("Phone");
			HttpReporterImpl.getInstance().reportSth(HttpReporterBuilder.buildUserinfoReport("Phone", userId));
			thrdRefreshUserInfo = new ThrdRefreshUserInfo(mContext, userInfoHandler);
			thrdRefreshUserInfo.start();
		} else {
			String error = "接口错误，返回用户token或者userId为空";
			T.showShort(mContext, error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 8 is the LoginActivity launch from the login link; other codes are ignored.
		switch (requestCode) {
			case 8:
				if (resultCode == Activity.RESULT_OK)
					finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the activity weakly and ignores messages once it is gone. A successful refresh stores
	 * phone, nickname and the serialized user, then ends the screen with RESULT_OK for its caller.
	 * Logout results get only a toast.
	 */
	private static class UserInfoHandler extends Handler {
		private final WeakReference<RegisterActivity> mActivity;

		public UserInfoHandler(RegisterActivity _activity) {
			mActivity = new WeakReference<>(_activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			String error;
			switch (msg.what) {
				case ThrdRefreshUserInfo.MSG_REFRESH_START:
					is_request_userinfo = true;
					T.showShort(mActivity.get(), "开始获取用户信息");
					LoadingDialog.show(mActivity.get(), false);
					break;
				case ThrdRefreshUserInfo.MSG_REFRESH_SUCCESS:
					is_request_userinfo = false;
					T.showShort(mActivity.get(), "获取用户信息成功");
					// On success the message object carries a UserInfo; on failure it carries an
					// error turned into text.
					UserInfo user = (UserInfo) msg.obj;
					TokenUtil.setCellPhone(user.getCellphone());
					TokenUtil.setNickName(user.getNickname());
					TokenUtil.setUserInfo(user.toString());
					LoadingDialog.dismiss();
					Intent intent = new Intent();
					mActivity.get().setResult(Activity.RESULT_OK, intent);
					mActivity.get().finish();
					break;
				case ThrdRefreshUserInfo.MSG_REFRESH_FAIL:
					is_request_userinfo = false;
					error = String.valueOf(msg.obj);
					L.e(error);
					T.showShort(mActivity.get(), "获取用户信息失败");
					LoadingDialog.dismiss();
					break;

				case ThrdLogout.MSG_LOGOUT_FAIL:
					error = (String) msg.obj;
					T.showShort(mActivity.get(), "注销失败[" + error + "]");
					LoadingDialog.dismiss();
					break;

				case ThrdLogout.MSG_LOGOUT_SUCCESS:
					T.showShort(mActivity.get(), "注销成功");
					LoadingDialog.dismiss();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Turns verify-code results into a toast on success or a hint dialog showing the message
	 * object's text on failure.
	 */
	private static class RegisterHandler extends WeakHandler<RegisterActivity> {

		public RegisterHandler(RegisterActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = getOwner();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case ThrdSendVerifyCode.MSG_SEND_SUCCESS:
					T.showShort(activity, "发送验证码成功");
					break;
				case ThrdSendVerifyCode.MSG_SEND_FAIL:
					UserHintDialog userHintDialog = new UserHintDialog(activity, String.valueOf(msg.obj));
					userHintDialog.show();
				default:
					break;
			}
		}
	}
}
