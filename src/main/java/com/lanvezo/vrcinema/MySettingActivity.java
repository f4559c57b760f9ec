/*
 * Runs the settings screen: it shows login state in the header, hosts MySettingFragment, and the
 * first creation in a process may show a rating prompt driven by launch records in shared
 * preferences. onResume uses the values cached in TokenUtil to show the stored name or the
 * logged-out state, or it starts ThrdRefreshUserInfo. That thread's start, success and fail
 * messages return through MeHandler, which sets the static is_request_userinfo flag and refreshes
 * the views. onClick handles the back, login/logout and rating-dialog buttons, and the
 * bug-feedback paths pass a URL from TouchMenuInfoSingleton to the fragment. A granted camera
 * permission opens the QR scanner, and each scanned code is reported and may open QRCodeActivity.
 */
package com.lanvezo.vrcinema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvezo.vrcinema.account.LoginActivity;
import com.lanvezo.vrcinema.bean.UserInfo;
import com.lanvezo.vrcinema.dialog.CustomDialog;
import com.lanvezo.vrcinema.httpReport.HttpReporterBuilder;
import com.lanvezo.vrcinema.httpReport.HttpReporterImpl;
import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;
import com.lanvezo.vrcinema.token.ThrdRefreshUserInfo;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.lanvezo.vrcinema.util.WeakHandler;
import com.google.zxing.client.android.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class MySettingActivity extends VRBaseActivity implements View.OnClickListener {
    /**
     * The KEY_ constants name one preferences file (KEY_RECORD) and the launch count, ignore count
     * and last-launch-time entries inside it that decide the rating prompt.
     */
    private static String TAG = "MySettingActivity";
    private static String KEY_TIMES = "START_TIMES";
    private static String KEY_RECORD = "START_RECORDS";
    private static String KEY_IGNORE = "IGNORE_TIMES";
    private static String KEY_LAST_TIME = "LAST_START_TIME";
    public static final int REQUEST_CODE = 23;
    /**
     * Static, so it holds the most recently created instance; it is set in onCreate and used for
     * toasts and dialogs, including from the static MeHandler.
     */
    private static Context mContext;
    /**
     * Public static and cleared on the first onCreate, so the rating check runs at most once per
     * process, however many times the screen is opened.
     */
    public static boolean FirstStart = true;

    /**
     * Static and shared by all instances; MeHandler sets it while a user-info request runs, and it
     * blocks both new requests and the login/logout button.
     */
    private static boolean is_request_userinfo = false;
    private ThrdRefreshUserInfo thrdRefreshUserInfo = null;
    private AlertDialog evaluateWindow = null;

    MySettingFragment mySettingFragment = null;
    private final Handler mHandler = new MeHandler(this);

    /**
     * Starts this screen from any context and puts the given text in the "subtitle" extra.
     */
    public static void actionStart(Context context, String subTitle) {
        Intent intent = new Intent(context, MySettingActivity.class);
        intent.putExtra("subtitle", subTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rating prompt: the first launch has lastTime 0, so the gap is far above the 604,800,000
        // ms week and nothing shows (count becomes 1). A second launch within a week, or any third
        // launch, shows the dialog. Once it is shown, ignoreTimes is stored as 3, and later
        // processes skip this whole block.
        if(FirstStart) {
            FirstStart = false;
            SharedPreferences startRecorder = getSharedPreferences(KEY_RECORD, MODE_PRIVATE);
            SharedPreferences.Editor editor = startRecorder.edit();
            boolean show = false;
            int ignoreTimes = startRecorder.getInt(KEY_IGNORE, 0);
            Log.e(TAG, "ignoreTimes=" + ignoreTimes);
            if(ignoreTimes < 3) {
                int startTimes = startRecorder.getInt(KEY_TIMES, 0);
                startTimes++;
                if(startTimes > 2) {
                    show = true;
                } else {
                    long lastTime = startRecorder.getLong(KEY_LAST_TIME, 0);
                    // Seven days in milliseconds is 604,800,000, which still fits in an int, so
                    // the product does not overflow before it is compared with the long
                    // difference.
                    if(System.currentTimeMillis() - lastTime < 7 * 24 * 60 * 60 * 1000) {
                        show = true;
                    }
                }
                if(show) {
                    ignoreTimes = 3;
                    // The dialog is shown before its content view is set, and its buttons are then
                    // found through its window. Their clicks reach this activity's onClick under
                    // evaluate_Btn, bug_Btn and ignore_Btn.
                    evaluateWindow = new AlertDialog.Builder(this).create();
                    evaluateWindow.setCanceledOnTouchOutside(false);
                    evaluateWindow.show();
                    Window window = evaluateWindow.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setContentView(R.layout.evaluating_activity);
                    Button ignoreBtn = (Button) window.findViewById(R.id.ignore_Btn);
                    ignoreBtn.setOnClickListener(this);
                    Button evaluateBtn = (Button) window.findViewById(R.id.evaluate_Btn);
                    Button bugBtn = (Button) window.findViewById(R.id.bug_Btn);
                    evaluateBtn.setOnClickListener(this);
                    bugBtn.setOnClickListener(this);
                }
                // Count, ignore value and timestamp are saved on every pass through this branch,
                // whether or not the dialog appeared. commit() writes synchronously, so the ignore
                // button's later read sees the stored value.
                editor.putInt(KEY_TIMES, startTimes);
                editor.putInt(KEY_IGNORE, ignoreTimes);
                editor.putLong(KEY_LAST_TIME, System.currentTimeMillis());
                editor.commit();
            }
        }

        setContentView(R.layout.activity_mysetting);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);

        mContext = this;
        ImageButton titleBack = (ImageButton) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);

        ImageButton userLogin = (ImageButton) findViewById(R.id.user_login);
        userLogin.setOnClickListener(this);

        Button redirectButton = (Button) findViewById(R.id.redirect_btn);
        redirectButton.setOnClickListener(this);
        // The redirect button gets a height of 1 pixel here and is handed to the fragment, which
        // receives it through setRedirectButton.
        redirectButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout helpLayout = (LinearLayout) findViewById(R.id.mysetting_help);
        Button helpBugBtn = (Button) findViewById(R.id.help2bug_btn);
        Button helpQQBtn = (Button) findViewById(R.id.help2QQkefu_btn);
        mySettingFragment = new MySettingFragment();
        mySettingFragment.setRedirectButton(redirectButton);
        mySettingFragment.setHelpLayout(helpLayout, helpBugBtn, helpQQBtn);
        replaceFragment(mySettingFragment);

        // MainActivity.showBugView is a one-shot request: it is cleared before use so the bug view
        // opens only once. The loop has no break, so the last menu item whose name contains the
        // bug label wins, and the default URL is kept when none matches.
        if(MainActivity.showBugView) {
            MainActivity.showBugView = false;
            String url = "https://www.sojump.hk/jq/10541628.aspx";
            for (int i = 0; i < TouchMenuInfoSingleton.getInstance().getItemsCount(); i++) {
                if (TouchMenuInfoSingleton.getInstance().getMenuInfo(i).getName().contains("Bug反馈")) {
                    url = TouchMenuInfoSingleton.getInstance().getMenuInfo(i).getUrl();
                }
            }
            mySettingFragment.openBugView(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟语句统计
        MobclickAgent.onResume(this);
        //判断是否就绪,没就绪就显示未登录
        if (StringTool.isEmpty(TokenUtil.getUUID()) || StringTool.isEmpty(TokenUtil.getToken())) {
            refreshUserViews(null);
        } else {
            //已登录情况下,显示账号,一有数据就显示,没数据就请求
            if (StringTool.isEmpty(TokenUtil.getNickName()) && StringTool.isEmpty(TokenUtil.getCellPhone())) {
                requestUserInfo();
            } else {
                String display_name = TokenUtil.getNickName();
                if (StringTool.isEmpty(display_name)) {
                    display_name = TokenUtil.getCellPhone();
                }
                updateLoginStatus(display_name);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if(mHandler != null) {
            // Messages already queued, including user-info results 10 to 12, are discarded when
            // pausing, so the request flag a dropped result would clear is cleared here.
            mHandler.removeCallbacksAndMessages(null);
            is_request_userinfo = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Back pops a fragment from the back stack if there is one, and only closes the
                // activity when the stack is empty. The fragment added in replaceFragment is not
                // on the stack.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    this.finish();
                }
                break;

            case R.id.user_login:
                // Blocked while ThrdRefreshUserInfo is running, so login state cannot change under
                // a pending request.
                if (is_request_userinfo) {
                    T.showShort(mContext, "正在请求用户信息，请稍后");
                    return;
                }
                // Only the UUID is checked here: an empty UUID opens the login screen, and
                // otherwise a confirmation dialog is shown before a local logout.
                if (StringTool.isEmpty(TokenUtil.getUUID())) {
                    LoginActivity.actionStart(this, false);
                } else {
                    CustomDialog logoutDialog = new CustomDialog(mContext);
                    logoutDialog.setTitle("退出登录");
                    logoutDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    logoutDialog.setPositiveButton("确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logoutDialog.dismiss();
                                    // Clears the local login through TokenUtil, then resets the
                                    // header to the logged-out text and icon.
                                    TokenUtil.setLocalLogout();
                                    updateLogoutStatus();
                                    if (StringTool.isEmpty(TokenUtil.getToken())) {
                                    }
                                }
                            });

                    logoutDialog.setNegativeButton("取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logoutDialog.dismiss();
                                }
                            });
                    View view = getLayoutInflater().inflate(
                            R.layout.text_dialog, null);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    text.setText("退出登录后，BesTV VR影院不能为您提供更优质的服务\n\n" + "确定要退出么？");
                    logoutDialog.setCustomView(view);
                    logoutDialog.show();
                }
                break;
            case R.id.evaluate_Btn:
                // evaluateWindow is always set when this case runs, because these three button ids
                // get this listener only on the rating dialog built in onCreate.
                evaluateWindow.dismiss();
                // A market: URI with this package's name opens the store listing.
                // FLAG_ACTIVITY_NEW_TASK runs it in its own task.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.bug_Btn:
                evaluateWindow.dismiss();
                String url = "https://www.sojump.hk/jq/10541628.aspx";
                for (int i = 0; i < TouchMenuInfoSingleton.getInstance().getItemsCount(); i++) {
                    if (TouchMenuInfoSingleton.getInstance().getMenuInfo(i).getName().contains("Bug反馈")) {
                        url = TouchMenuInfoSingleton.getInstance().getMenuInfo(i).getUrl();
                    }
                }
                mySettingFragment.openBugView(url);
                break;
            case R.id.ignore_Btn:
                SharedPreferences startRecorder = getSharedPreferences(KEY_RECORD, MODE_PRIVATE);
                SharedPreferences.Editor editor = startRecorder.edit();
                // onCreate already committed the value 3 when it showed the dialog, so this
                // normally reads 3 and stores 4.
                int ignoreTimes = startRecorder.getInt(KEY_IGNORE, 0);
                ignoreTimes++;
                editor.putInt(KEY_IGNORE, ignoreTimes);
                editor.commit();
                evaluateWindow.dismiss();
                break;
        }
    }

    /**
     * Replaces whatever is in the mysetting_fragment container, without adding the transaction to
     * the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mysetting_fragment,fragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // REQUEST_CAMERA is the camera permission; when granted, the scanner starts with
            // REQUEST_CODE (23), handled in onActivityResult.
            case MySettingFragment.REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "相机权限已申请", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(this, "相机权限已被禁止", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data is dropped before the request code is checked, and only
        // RESULT_OK from the scanner started with REQUEST_CODE is handled.
        if(data == null)
            return;

        if (requestCode == REQUEST_CODE) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                    String qrCode = data.getStringExtra("qr_code");
                    if(!TextUtils.isEmpty(qrCode)) {
                        //处理图像识别结果上报
                        String codes[] = qrCode.split(";");
                        for (int i = 0; i < codes.length; ++i) {
                            try {
                                String strReportCode = URLEncoder.encode(codes[i], "utf-8");
                                String enterfrom = "qr";
                                String type = "test";
                                String report = HttpReporterBuilder.buildQRCodeReport(strReportCode, enterfrom, type);
                                HttpReporterImpl.getInstance().reportSth(report);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Independent of the report step: a non-empty "data_return" opens
                    // QRCodeActivity in "normal" mode, even when "qr_code" was empty.
                    String dataReturn = data.getStringExtra("data_return");
                    if(!TextUtils.isEmpty(dataReturn)) {
                        QRCodeActivity.actionStart(this, dataReturn, "normal");
                    }
                    break;
            }
        }
    }

    /**
     * A null user shows the logged-out state, which is what the failure path passes. Otherwise the
     * nickname is shown, falling back to the phone number.
     */
    private void refreshUserViews(UserInfo userInfo) {
        //刷新用户view
        if (userInfo != null) {
            String display_name = userInfo.getNickname();
            if (StringTool.isEmpty(display_name)) {
                display_name = userInfo.getCellphone();
            }
            updateLoginStatus(display_name);
        } else {
            updateLogoutStatus();
        }
    }

    /**
     * Sets the header to the given name and switches the login button to the logged-in icon.
     * updateLogoutStatus is its counterpart.
     */
    private void updateLoginStatus(String displayName) {
        TextView userStatus = (TextView) findViewById(R.id.user_status);
        userStatus.setText(displayName);
        ImageButton imageButton = (ImageButton) findViewById(R.id.user_login);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.account_login));
    }

    private void updateLogoutStatus() {
        TextView userStatus = (TextView) findViewById(R.id.user_status);
        userStatus.setText("尚未登录");
        ImageButton imageButton = (ImageButton) findViewById(R.id.user_login);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.account));
    }

    private void requestUserInfo() {
        // The request starts only if none is flagged as running and UUID and token are both
        // present. The flag itself is set later, when MSG_REFRESH_START reaches MeHandler.
        if (!is_request_userinfo
                && !StringTool.isEmpty(TokenUtil.getUUID())
                && !StringTool.isEmpty(TokenUtil.getToken())) {
            thrdRefreshUserInfo = new ThrdRefreshUserInfo(mContext, mHandler);
            thrdRefreshUserInfo.start();
        }
    }

    /**
     * Reaches the activity only through getOwner. When that returns null, it ignores every
     * message, including the ones that would reset is_request_userinfo.
     */
    private static class MeHandler extends WeakHandler<MySettingActivity> {

        public MeHandler(MySettingActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MySettingActivity activity = getOwner();
            if (activity != null) {
                switch (msg.what) {
                    // user info request started
                    case ThrdRefreshUserInfo.MSG_REFRESH_START:
                        is_request_userinfo = true;
                        break;
                    // user info request succeeded
                    case ThrdRefreshUserInfo.MSG_REFRESH_SUCCESS:
                        is_request_userinfo = false;
                        // MSG_REFRESH_SUCCESS caches phone, nickname and the user string in TokenUtil, so
                        // the next onResume shows them without a new request.
                        UserInfo user = (UserInfo) msg.obj;
                        TokenUtil.setCellPhone(user.getCellphone());
                        TokenUtil.setNickName(user.getNickname());
                        TokenUtil.setUserInfo(user.toString());
                        activity.refreshUserViews(user);
                        break;
                    // user info request failed
                    case ThrdRefreshUserInfo.MSG_REFRESH_FAIL:
                        is_request_userinfo = false;
                        // String.valueOf turns a null obj into the text "null", so the toast is
                        // built even without an error object. The header then falls back to the
                        // logged-out state.
                        String error = String.valueOf(msg.obj);
                        T.showShort(mContext, "刷新用户信息失败[" + error + "]");
                        activity.refreshUserViews(null);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
