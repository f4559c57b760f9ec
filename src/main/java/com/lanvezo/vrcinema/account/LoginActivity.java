/*
 * Signs the user in with a phone number and password or through WeChat authorization via ShareSDK,
 * stores the returned token and user id, then fetches the user profile before closing with
 * RESULT_OK. Phone login checks the input and sends LoginRequest on an AsyncTask. WeChat login
 * authorizes the platform, whose callbacks post messages through UIHandler to handleMessage, which
 * then sends LoginThirdRequest on another AsyncTask. Both paths end in finishTask, which starts
 * ThrdRefreshUserInfo; its messages reach the static LoginHandler, whose success case finishes the
 * activity. The is_request_login flag keeps a second login from starting while one is in flight,
 * and loginType must be set before a request so finishTask records the right one.
 */
package com.lanvezo.vrcinema.account;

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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.bean.UserInfo;
import com.lanvezo.vrcinema.dialog.LoadingDialog;
import com.lanvezo.vrcinema.httpReport.HttpReporterBuilder;
import com.lanvezo.vrcinema.httpReport.HttpReporterImpl;
import com.lanvezo.vrcinema.request.LoginRequest;
import com.lanvezo.vrcinema.request.LoginThirdRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.token.ThrdLogout;
import com.lanvezo.vrcinema.token.ThrdRefreshUserInfo;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.fasterxml.jackson.databind.JsonNode;
import com.mob.tools.utils.UIHandler;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own click listener, as the ShareSDK PlatformActionListener for authorization
 * results, and as the Handler.Callback that UIHandler delivers the MSG_* codes below to.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    private static final String TAG = "LoginActivity";

    /**
     * Codes posted through UIHandler and handled in handleMessage: USERID_FOUND and LOGIN come
     * from authorize and login, and the AUTH ones come from the platform callbacks.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Read from the "fromWebView" intent extra in onCreate, and false when the extra is absent.
     */
    public boolean fromWebView = false;
    private EditText etPhone;
    private EditText etPassword;
    private ImageButton btnShowPw;
    private ImageButton btnWechatLogin;
    /**
     * True while the password field shows plain text; the show_pw button flips it after swapping
     * the icon and transformation.
     */
    private boolean canShowPassword = false;
    /**
     * Assigned in onCreate and used by the AsyncTasks and the static LoginHandler for toasts and
     * the loading dialog.
     */
    private static Context mContext;
    /**
     * Either "Phone" or "Wechat", set just before a login starts; finishTask passes it to
     * TokenUtil and to the login report.
     */
    private String loginType = "Phone";
    /**
     * Replaced with a new instance in each doInBackground, then read by
     * TaskUtil.doTaskPostWithActivity; set to null when the task was cancelled.
     */
    private TaskResult taskResult = null;
    /**
     * True between MSG_REFRESH_START and the success or failure message of the profile fetch.
     */
    private static boolean is_request_userinfo = false;
    /**
     * True from onPreExecute until onPostExecute or onCancelled of a login task; it blocks new
     * login attempts and stops onResume from closing the running task's dialog.
     */
    private boolean is_request_login = false;

    /**
     * Starts this screen with the flag that onCreate reads back into fromWebView.
     */
    public static void actionStart(Context context, boolean fromWebView) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("fromWebView", fromWebView);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // hide the navigation bar in sticky immersive mode
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The edited attributes are written back so the window applies the new UI visibility
        // flags.
        this.getWindow().setAttributes(params);
        mContext = this;
        fromWebView = getIntent().getBooleanExtra("fromWebView",false);

        // Initialised before loginWithWechat looks up the WeChat platform; onDestroy stops it
        // again.
        ShareSDK.initSDK(this);

        ImageButton title_back = (ImageButton)findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        btnWechatLogin = (ImageButton)findViewById(R.id.wechat_login);
        btnWechatLogin.setOnClickListener(this);

        TextView btnRegister = (TextView)findViewById(R.id.register_link);
        btnRegister .setOnClickListener(this);

        TextView btnForget = (TextView)findViewById(R.id.forget_link);
        btnForget .setOnClickListener(this);

        etPhone = (EditText)findViewById(R.id.etPhoneNumber);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnShowPw = (ImageButton)findViewById(R.id.show_pw);
        btnShowPw.setOnClickListener(this);

        Button btnLogin = (Button)findViewById(R.id.bLogin);
        btnLogin.setOnClickListener(this);

        TextView btnWechat = (TextView) findViewById(R.id.wechat_link);
        btnWechat.setOnClickListener(this);

    }

    @Override
    public void onResume() {

        super.onResume();
        // Both fields are emptied each time the screen returns to the foreground, for example
        // after coming back from registration or password reset.
        etPhone.setText("");
        etPassword.setText("");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A login task still in flight keeps its loading dialog; otherwise any leftover dialog is
        // closed.
        if(!is_request_login) {
            LoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.register_link:
                Intent myIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Request code 5 is the one onActivityResult handles, so a successful registration
                // closes this screen as well.
                startActivityForResult(myIntent, 5);
                break;
            case R.id.show_pw:
                EditText  password= (EditText)findViewById(R.id.etPassword);
                // When the text is currently visible it is masked again, otherwise
                // HideReturnsTransformationMethod shows it as typed.
                if (canShowPassword) {
                    btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.password));
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.spassword));
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                canShowPassword = !canShowPassword;
                // Puts the caret after the last character once the transformation has changed,
                // e.g. at index 8 for an 8-character password.
                password.setSelection(password.getText().length());
                break;
            case R.id.bLogin:
                sendToLogin();
                break;
            case R.id.forget_link:
                Intent forgetIntent = new Intent(LoginActivity.this, PasswordActivity.class);
                // Request code 6 has no case in onActivityResult, so returning from the password
                // screen only triggers the field reset in onResume.
                startActivityForResult(forgetIntent, 6);
                break;
            case R.id.wechat_login:
              loginWithWechat();
                break;
            case R.id.wechat_link:
                loginWithWechat();
                break;
        }
    }

    /**
     * Checks the phone number first and then the password with the StringTool rules, toasting only
     * for the first field that fails.
     */
    private boolean checkInputValid() {
        if (!StringTool.isMobileNO(etPhone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringTool.isPwd(etPassword.getText().toString())) {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void sendToLogin() {
        // Validation runs before the busy check, so bad input is reported even while another
        // request is running.
        if(checkInputValid()) {
            if(is_request_login) {
                T.showShort(mContext, "正在请求登录，请稍后");
                return;
            }
            loginType = "Phone";
            // The phone number and password are passed to execute as params[0] and params[1].
            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    is_request_login = true;
                    LoadingDialog.show(mContext, false);
                }

                @Override
                protected String doInBackground(String... params) {
                    LoginRequest request = new LoginRequest(mContext);
                    request.setParams(params[0], params[1]);
                    taskResult = new TaskResult();
                    String res = TaskUtil.doTaskInBackground(mContext, request, taskResult);
                    // If the task was cancelled during the request, the pending work is cancelled,
                    // the result is dropped and "ERROR" is returned; AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    if (this.isCancelled()) {
                        TaskUtil.doTaskCancel();
                        taskResult = null;
                        res = "ERROR";
                    }
                    return res;
                }

                @Override
                protected void onCancelled() {
                    is_request_login = false;
                    LoadingDialog.dismiss();
                    TaskUtil.doTaskCancel();
                    super.onCancelled();
                }

                @Override
                protected void onPostExecute(String result) {
                    // The flag and dialog are cleared before TaskUtil handles the response, and
                    // TaskUtil hands the parsed root node to finishTask through the listener.
                    is_request_login = false;
                    LoadingDialog.dismiss();
                    TaskUtil.doTaskPostWithActivity(mContext, result, taskResult, new TaskUtil.ITaskListener() {
                        @Override
                        public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
                            finishTask(rootNode);
                        }
                    });
                }
            }.execute(etPhone.getText().toString(), etPassword.getText().toString());
        }
    }

    /**
     * Acts only when the response code is 0 and both token and userId are non-empty; findValue
     * searches the whole JSON tree, so these fields may sit at any depth. A non-zero code does
     * nothing in this method.
     */
    private void finishTask(JsonNode rootNode) {
        if (rootNode!= null && rootNode.findValue("code").asInt() == 0) {
            JsonNode retNode = rootNode.findValue("result");
            if (retNode != null && retNode.findValue("token") != null &&
                    !StringTool.isEmpty(retNode.findValue("token").asText()) &&
                    retNode.findValue("userId") != null && !StringTool.isEmpty(retNode.findValue("userId").asText())) {
                String user_token = retNode.findValue("token").asText();
                String user_id = retNode.findValue("userId").asText();
                // The token, user id and login type are stored before the profile fetch, which
                // runs on its own thread and reports back to loginHandler.
                TokenUtil.setToken(user_token);
                TokenUtil.setUUID(user_id);
                TokenUtil.setLoginType(loginType);
                thrdRefreshUserInfo = new ThrdRefreshUserInfo(mContext, loginHandler);
                thrdRefreshUserInfo.start();
                // 上报登录事件
                HttpReporterImpl.getInstance().reportSth(HttpReporterBuilder.buildUserinfoReport(loginType, user_id));
                T.showShort(mContext, "登录成功");
            } else {
                T.showShort(mContext, "token或者userId返回为空");
            }
        }
    }

    /**
     * Rejects the attempt while a login request runs, and stops with a toast when isClientValid
     * reports no WeChat client on the device.
     */
    private void loginWithWechat() {
        if(is_request_login) {
            T.showShort(mContext, "正在请求登录，请稍后");
            return;
        }
        loginType = "Wechat";
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if(plat.isClientValid()==false) {
            T.showShort(mContext, "您的手机上未检测到微信客户端");
            return;
        }
        authorize(plat);
    }

    /**
     * Shows a loading dialog, then removes any stored authorization and account data. If a user id
     * is still stored afterwards, the login is posted straight away; otherwise showUser(null)
     * requests authorization and user info, and the result arrives in onComplete, onCancel or
     * onError. The cancel and error paths close the dialog.
     */
    private void authorize(Platform plat) {
        LoadingDialog.show(mContext);
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }

        if(plat.isValid()) {
            plat.getDb().removeAccount();
        }
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat, userId, null);
                return ;
            }
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }
    /**
     * Wraps the platform and its user-info map in a ThirdLoginResult and posts it as MSG_LOGIN
     * through UIHandler, so the backend request starts from handleMessage.
     */
    private void login(Platform plat, String userId, HashMap<String, Object> userInfo) {
        ThirdLoginResult res = new ThirdLoginResult();
        res.setPlatform(plat);
        res.setUserInfo(userInfo);
        Message msg = Message.obtain();
        msg.what = MSG_LOGIN;
        msg.obj = res;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_USERID_FOUND: {
                T.showShort(mContext, "用户信息已存在，正在跳转登录操作…");
            }
            break;
            case MSG_LOGIN: {
                System.out.println("--------MSG_LOGIN-------");
                ThirdLoginResult thrdLoginResult = (ThirdLoginResult)msg.obj;
                Platform plat = thrdLoginResult.getPlatform();
                HashMap<String, Object> userInfo = thrdLoginResult.getUserInfo();
                if("QQ".equals(plat.getName())) {
                    sendToThirdPartyLogin("qq", userInfo, plat.getDb().getToken());
                }else if("Wechat".equals(plat.getName())){
                    sendToThirdPartyLogin("weixin", userInfo, plat.getDb().getToken());
                }
            }
            break;
            case MSG_AUTH_CANCEL: {
                T.showShort(mContext, "授权操作已取消");
                System.out.println("-------MSG_AUTH_CANCEL--------");
                LoadingDialog.dismiss();
            }
            break;
            case MSG_AUTH_ERROR: {
                T.showShort(mContext, "授权操作遇到错误，请重新授权");
                System.out.println("-------MSG_AUTH_ERROR--------");
                LoadingDialog.dismiss();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        // Returns false for every message code.
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only the user-info action started by showUser is reported; cancellations of other
        // actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // The map returned for the user-info action becomes the userInfo JSON sent with the
        // third-party login.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform, platform.getDb().getUserId(), res);
        }
        System.out.println("------Platform Name ---------" + platform.getName());
        System.out.println(res);
        System.out.println("------User Name ---------"+platform.getDb().getUserName());
        System.out.println("------User ID ---------"+platform.getDb().getUserId());
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // An error in the user-info action closes the dialog through MSG_AUTH_ERROR; the stack
        // trace is printed for every action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }
    /**
     * Refuses to run while a login request is busy or when the access token is empty. The login
     * type, user info and token are captured as finals, so execute takes no parameters.
     */
    private void sendToThirdPartyLogin(final String login_type, final HashMap<String, Object> userInfo, final String access_token) {
        if(is_request_login) {
            T.showShort(mContext, "正在请求登录，请稍后");
            return;
        }
        if(StringTool.isEmpty(access_token)) {
            T.showShort(mContext, "获取token失败，请重新授权");
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                is_request_login = true;
                LoadingDialog.show(mContext, false);
            }

            @Override
            protected String doInBackground(String... params) {
                LoginThirdRequest request = new LoginThirdRequest(mContext);
                String userInfoJson = hashMapToJson(userInfo);
                // The user info is serialised on the background thread, and the token is
                // URL-encoded with the platform's default charset before it is sent.
                request.setParams(login_type, userInfoJson, URLEncoder.encode(access_token));
                taskResult = new TaskResult();
                String res = TaskUtil.doTaskInBackground(mContext, request, taskResult);
                if (this.isCancelled()) {
                    TaskUtil.doTaskCancel();
                    taskResult = null;
                    res = "ERROR";
                }
                return res;
            }

            @Override
            protected void onCancelled() {
                is_request_login = false;
                LoadingDialog.dismiss();
                TaskUtil.doTaskCancel();
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(String result) {
                is_request_login = false;
                LoadingDialog.dismiss();
                Log.d(TAG, "third party login response received");
                TaskUtil.doTaskPostWithActivity(mContext, result, taskResult, new TaskUtil.ITaskListener() {
                    @Override
                    public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
                        finishTask(rootNode);
                    }
                });
            }
        }.execute();
    }


    /**
     * Builds a flat JSON object in HashMap iteration order, turning every value into a string,
     * e.g. {nickname=Tom, sex=1} gives {"nickname":"Tom","sex":"1"}. An empty map gives
     * lastIndexOf(",") == -1, so substring throws. A null map or a non-String key also throws.
     * Each of these is caught and returns "".
     */
    private String hashMapToJson(HashMap<String, Object> map){
        String json = "";
        try {
            json = "{";
            for (Iterator iterator = map.entrySet().iterator(); iterator
                    .hasNext();) {
                Map.Entry e = (Map.Entry) iterator.next();
                json += "\"" + escapeJson(String.valueOf((String) e.getKey())) + "\":";
                json += "\"" + escapeJson(String.valueOf(e.getValue())) + "\",";
            }
            // Drops the comma added after the last pair; a comma inside a value can't be the last
            // one because every pair ends with a comma.
            json = json.substring(0, json.lastIndexOf(","));
            json += "}";
            L.e(TAG, "hashMapToJson jsonStr is " + json);
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        return json;
    }

    // escapes backslashes and quotes so the text stays inside a JSON string
    private static String escapeJson(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again, e.g. a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Carries the platform and its user-info map as the Message.obj of MSG_LOGIN from login to
     * handleMessage.
     */
    class ThirdLoginResult {
        private Platform platform;
        private HashMap<String, Object> userInfo;

        public ThirdLoginResult () {


        }

        public Platform getPlatform() {
            return platform;
        }

        public void setPlatform(Platform platform) {
            this.platform = platform;
        }

        public HashMap<String, Object> getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(HashMap<String, Object> userInfo) {
            this.userInfo = userInfo;
        }
    }
    /**
     * Replaced in finishTask on every login that returns a token and userId.
     */
    private ThrdRefreshUserInfo thrdRefreshUserInfo;
    /**
     * Created with the activity and passed to ThrdRefreshUserInfo so its refresh messages land in
     * LoginHandler.
     */
    private final Handler loginHandler = new LoginHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only registration (code 5) is handled; RESULT_OK from it closes this screen, and any
        // other code or result is ignored.
        switch (requestCode){
            case 5:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
        }
    }

    /**
     * Holds the activity through a WeakReference and handles logout and profile-refresh messages,
     * using the static mContext for toasts and the dialog.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        public LoginHandler(LoginActivity _activity) {
            mActivity = new WeakReference<LoginActivity>(_activity);
        }
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case ThrdLogout.MSG_LOGOUT_SUCCESS: {

                    T.showShort(mContext, "注销成功");
                    LoadingDialog.dismiss();
                    break;
                }
                case ThrdLogout.MSG_LOGOUT_FAIL: {

                    String errorMsg = (String)msg.obj;
                    T.showShort(mContext, "注销失败[" + errorMsg + "]");
                    LoadingDialog.dismiss();
                    break;
                }
                // MSG_REFRESH_START marks the start of the user-info fetch and shows a non-cancelable
                // loading dialog.
                case ThrdRefreshUserInfo.MSG_REFRESH_START: {
                    is_request_userinfo = true;
                    T.showShort(mContext, "开始获取用户信息");
                    LoadingDialog.show(mContext, false);
                    break;
                }
                // Stores the phone number, nickname and full user text through TokenUtil, then
                // returns RESULT_OK with an empty intent. The caller therefore sees success only
                // after the profile fetch, not when the token arrives.
                case ThrdRefreshUserInfo.MSG_REFRESH_SUCCESS: {
                    is_request_userinfo = false;
                    T.showShort(mContext, "获取用户信息成功");
                    UserInfo user = (UserInfo)msg.obj;
                    TokenUtil.setCellPhone(user.getCellphone());
                    TokenUtil.setNickName(user.getNickname());
                    TokenUtil.setUserInfo(user.toString());
                    LoadingDialog.dismiss();
                    // 完成任务以后返回
                    Intent data = new Intent();
                    mActivity.get().setResult(RESULT_OK,data);
                    mActivity.get().finish();
                    break;
                }
                // The token stored by finishTask is kept and the screen stays open; only the error
                // is logged and a toast shown.
                case ThrdRefreshUserInfo.MSG_REFRESH_FAIL: {
                    is_request_userinfo = false;
                    String error = String.valueOf(msg.obj);
                    L.e(error);
                    T.showShort(mContext, "获取用户信息失败");
                    LoadingDialog.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
