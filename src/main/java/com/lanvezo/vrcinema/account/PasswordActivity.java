/*
 * Resets an account password by phone: the user enters a mobile number, requests an SMS
 * verification code, then submits the number, a new password and the code. Requesting a code
 * starts a ThrdSendVerifyCode thread that reports back through ForgetPwdHandler. Meanwhile
 * resendRun counts down on myHandler and keeps the code button disabled for 180 seconds.
 * Confirming validates the input and runs an AsyncTask that sends a ResetPwdRequest through
 * TaskUtil; a response whose code field is 0 sets RESULT_OK and closes the screen. onDestroy
 * cancels the thread and the task, removes the countdown and pending messages, and clears the
 * static mContext.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.dialog.LoadingDialog;
import com.lanvezo.vrcinema.request.ResetPwdRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.token.ThrdSendVerifyCode;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.lanvezo.vrcinema.util.WeakHandler;
import com.fasterxml.jackson.databind.JsonNode;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener
{

    private final static String TAG = PasswordActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; the handler shows its toasts on its owner.
     */
    private static Context mContext;

    /**
     * True while the password field shows plain text; flipped on each show_pw tap.
     */
    private boolean canShowPassword = false;

	Handler myHandler = new Handler();
    /**
     * Seconds left before the code button is enabled again; resendRun lowers it by one on each
     * tick.
     */
    private int resendLeft = 0;
    
    /**
     * With resendLeft at 180, the first run after one second shows "179s" and reposts itself. The
     * label counts down to "1s", and the 180th run, reaching 0, restores the label and enables the
     * button.
     */
    Runnable resendRun = new Runnable() {
		@Override
		public void run() {
			resendLeft--;
	        if(resendLeft <= 0){
	        	btnVerifyCode.setText("获取验证码");
                btnVerifyCode.setEnabled(true);
	        }else{
	        	btnVerifyCode.setText(resendLeft+"s");
	        	myHandler.postDelayed(resendRun, 1000);
	        }
		}
	};
    
    private EditText etPhone,etVerifyCode,etPassword;
    private Button btnVerifyCode;
    private ImageButton btnShowPw;
    /**
     * Holds the most recently started sender thread; each request replaces the reference, and
     * onDestroy cancels the one it holds.
     */
    private ThrdSendVerifyCode thrdSendVerifyCode = null;
    private int reSendTime = 0;
    /**
     * Receives the sender thread's result messages; handleMessage checks getOwner for null before
     * touching the activity.
     */
    private final Handler mHandler = new ForgetPwdHandler(this);
    
    /**
     * Starts the screen from any context without extras or a request code.
     */
    public static void actionStart(Context context) {
		Intent intent = new Intent(context, PasswordActivity.class);
		
		context.startActivity(intent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // IMMERSIVE_FULLSCREEN
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 4098
        getWindow().setAttributes(params);


        // Static, so onDestroy compares it with this instance before clearing it; the task
        // callbacks and the sender thread use it as their context.
        mContext = this;
        
        ImageButton titleBack = (ImageButton)findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

        Button verifyCodeBtn = (Button)findViewById(R.id.bVerifyCode);
        verifyCodeBtn.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.etPhoneNumber);
        etVerifyCode = (EditText) findViewById(R.id.etVrifyCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Same view as verifyCodeBtn; kept in a field so the countdown can relabel and re-enable
        // it.
        btnVerifyCode = (Button) findViewById(R.id.bVerifyCode);
        btnShowPw = (ImageButton) findViewById(R.id.show_pw);
        btnShowPw.setOnClickListener(this);

        Button confirmBtn = (Button)findViewById(R.id.bConfirm);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops queued send results first, so no toast is shown for a screen being torn down.
        mHandler.removeCallbacksAndMessages(null);
        if (thrdSendVerifyCode != null && thrdSendVerifyCode.isAlive()) {
           thrdSendVerifyCode.cancel();
           thrdSendVerifyCode.interrupt();
           }
        // cancel(true) interrupts doInBackground; the task's onCancelled then dismisses the
        // loading dialog and clears the busy flag.
        if(resetPwdTask!=null && !resetPwdTask.isCancelled()){
            resetPwdTask.cancel(true);
        }
        myHandler.removeCallbacks(resendRun);
        // Clears the reference only if it still points here, so a newer instance's context is left
        // in place.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.title_back:
            	// Stops the countdown before closing; onDestroy removes it again.
            	myHandler.removeCallbacks(resendRun);
                finish();
                break;
            case R.id.show_pw:
                EditText password = (EditText) findViewById(R.id.etPassword);
                // When the text is currently visible, masks it and shows the "password" icon;
                // otherwise reveals it with the "spassword" icon.
                if(canShowPassword){
                    btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.password));
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    btnShowPw.setImageDrawable(getResources().getDrawable(R.drawable.spassword));
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                canShowPassword = !canShowPassword;
                // Puts the cursor at the end of the text after the transformation changes.
                password.setSelection(password.getText().length());
                break;
            case R.id.bVerifyCode:
                // A code is requested only for a number StringTool.isMobileNO accepts; otherwise a
                // toast is shown and the button stays enabled.
                if(StringTool.isMobileNO(etPhone.getText().toString())){
            	    sendVerifyCode();
                }else{
            	    T.showShort(this, "手机号不合法，请重新输入");
                }
                break;
            case R.id.bConfirm:
                sendToResetPwd();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        // Uses the static context and the weak handler rather than the activity itself.
        thrdSendVerifyCode = new ThrdSendVerifyCode(mContext,mHandler);
        thrdSendVerifyCode.setParams(etPhone.getText().toString(),"1");
        thrdSendVerifyCode.start();
        reSendTime = 180;
        // countdown before the code may be requested again
        resendLeft = reSendTime;
        // Disabled at once, before the thread reports, so more taps during the 180 seconds cannot
        // start another sender.
        btnVerifyCode.setEnabled(false);
        myHandler.postDelayed(resendRun, 1000);
    }

    /**
     * Checks the phone first, then the password; only the first failure is shown. An empty
     * verification code is checked by the caller.
     */
    private boolean checkInputValid() {
        boolean isValid = false;
        if (!StringTool.isMobileNO(etPhone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
        } else if (!StringTool.isPwd(etPassword.getText().toString())) {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 重置密码
     */
    private AsyncTask<String, Void, String> resetPwdTask = null;
    /**
     * Filled by TaskUtil in the background and read in onPostExecute; set to null when the task is
     * cancelled.
     */
    private TaskResult taskResult = null;
    /**
     * Busy flag, set in onPreExecute and cleared in onPostExecute or onCancelled; while it is set,
     * another confirm tap only shows a toast.
     */
    private boolean is_request_resetpwd = false;
    private void sendToResetPwd() {
        //请求校验:1. 验证手机号和密码格式  2. 验证码不为空
        if (checkInputValid()) {
            //验证码为空时提示
            if (TextUtils.isEmpty(etVerifyCode.getText().toString())) {
                T.showShort(mContext,"手机验证码为空");
                return;
            }

            if(is_request_resetpwd){
                T.showShort(mContext,"正在重置密码，请稍后");
                return;
            }

            //请求重置密码
            resetPwdTask = new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    is_request_resetpwd = true;
                    LoadingDialog.show(mContext,false);
                }

                @Override
                protected String doInBackground(String... params) {
                    ResetPwdRequest request = new ResetPwdRequest(mContext);
                    // Order matches the execute call below: phone, password, verification code.
                    request.setParams(params[0],params[1],params[2]);
                    taskResult = new TaskResult();
                    String result = TaskUtil
                            .doTaskInBackground(mContext,request,taskResult);
                    // On cancellation the result is forced to "ERROR" and taskResult is cleared;
                    // AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled()){
                        TaskUtil.doTaskCancel();
                        taskResult = null;
                        result = "ERROR";
                    }
                    return result;
                }

                @Override
                protected void onCancelled() {
                    is_request_resetpwd = false;
                    LoadingDialog.dismiss();
                    TaskUtil.doTaskCancel();
                    super.onCancelled();
                }

                @Override
                protected void onPostExecute(String result) {
                    is_request_resetpwd = false;
                    LoadingDialog.dismiss();
                    // TaskUtil interprets the result and calls back with the parsed nodes; only
                    // rootNode is used.
                    TaskUtil.doTaskPostWithActivity(mContext, result, taskResult, new TaskUtil.ITaskListener() {
                        @Override
                        public void dealDataAfterTaskFinished(JsonNode dataNode , JsonNode rootNode) {
                            finishTask(rootNode);
                        }
                    });
                }
            };
            //param 1. 手机号   2. 密码  3. 验证码
            resetPwdTask.execute(etPhone.getText().toString(),
                    etPassword.getText().toString(),
                    etVerifyCode.getText().toString());
        }
    }



    private void finishTask(JsonNode rootNode) {

        // findValue returns the first field named "code" anywhere in the tree; success needs its
        // value to be 0. For any other value the screen stays open.
        if(rootNode!=null && rootNode.findValue("code").asInt() == 0){
            T.showShort(mContext,"重置密码成功");
            Intent intent = new Intent();
            // The result intent carries no data; only RESULT_OK is reported.
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; messages that arrive
     * after the owner is gone are ignored.
     */
    private static class ForgetPwdHandler extends WeakHandler<PasswordActivity> {

        public ForgetPwdHandler(PasswordActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
        	PasswordActivity activity = getOwner();
            if(activity != null) {
                switch (msg.what) {
                    // MSG_SEND_SUCCESS reports that the code was sent. MSG_SEND_FAIL shows msg.obj as
                    // text.
                    case ThrdSendVerifyCode.MSG_SEND_SUCCESS:
                        T.showShort(activity, "发送验证码成功");
                        break;
                    // Falls through to default, which only breaks, so nothing more runs after the
                    // toast.
                    case ThrdSendVerifyCode.MSG_SEND_FAIL:
                        T.showShort(activity, String.valueOf(msg.obj));
                    default:
                        break;
                }
            }

        }
    };

}
