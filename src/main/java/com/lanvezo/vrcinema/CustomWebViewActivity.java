/*
 * Hosts a web page whose URL arrives as an Intent extra and links the page's script to native
 * login, registration, user-info and sharing features. The page's script reaches the activity
 * through a JSInteraction object registered as "Android". The public entry points getUserInfo,
 * openLoginActivity, openRegisterActivity and doShare each post their work to the UI thread.
 * Results go back to the page by loading a "javascript:" URL that calls a function named by the
 * page, passing a quoted JSON string. A share request parsed by shareMsg is kept in fields that
 * the three share-result callbacks later read, so a doShare call must come before the page can get
 * a share result.
 */
package com.lanvezo.vrcinema;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanvezo.vrcinema.account.LoginActivity;
import com.lanvezo.vrcinema.account.RegisterActivity;
import com.lanvezo.vrcinema.share.ShareDialog;
import com.lanvezo.vrcinema.share.ShareSdkUtil;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.JSInteraction;
import com.lanvezo.vrcinema.util.T;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomWebViewActivity extends AppCompatActivity implements View.OnClickListener, PlatformActionListener {
    private Context mContext;

    WebView myWebView;
    TextView titleTV;

    private String url = "";
    /**
     * Last successfully parsed share request, null until the first one; the result callbacks echo
     * it back and read its "callback" name from it.
     */
    private JSONObject shareObj;
    /**
     * The four share fields start empty, and optString also yields an empty string for a missing
     * key, so they never hold null.
     */
    private String shareTitle = "";
    private String shareText = "";
    private String shareImg = "";
    private String shareURL = "";

    /**
     * The URL travels under the "urlTag" key, which onCreate reads back and loads without a null
     * check.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("urlTag", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web_view);

        //隐藏底部导航栏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sticky immersive mode hides the navigation bar; a swipe shows it only briefly before it
        // hides again.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);

        mContext = this;
        ImageButton titleBack = (ImageButton) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.html_title);
        myWebView = (WebView) findViewById(R.id.webview);

        // Registered before loadUrl so the first page already sees the "Android" object in its
        // script.
        myWebView.addJavascriptInterface(new JSInteraction(this), "Android");

        // Each page title the WebView reports is copied into the header text view.
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTV.setText(title);
            }
        });

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        WebViewClient webClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        myWebView.setWebViewClient(webClient);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // No-cache mode together with clearCache(true) makes each opening fetch the page and its
        // resources afresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.clearCache(true);

        myWebView.loadUrl(getIntent().getStringExtra("urlTag"));
    }
    
    @Override
    public void onClick(View v) {
        // The header back button walks back through the page history first and closes the activity
        // only when there is none left.
        switch (v.getId()) {
            case R.id.title_back:
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed only while history exists; otherwise the default
        // handling runs, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the same payload as setUserInfo but always calls the page function "ttttt".
     */
    private void testMethod() {
        JSONObject retObj = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            retObj.put("response", response);
            String userInfo = TokenUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                response.put("userInfo", new JSONObject(userInfo));
                response.put("loginType", TokenUtil.getLoginType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // JSONObject.quote turns the JSON into an escaped script string literal, e.g.
        // {"response":{}} becomes ttttt("{\"response\":{}}"), so the page receives text to parse
        // rather than an object.
        String call = "javascript:" + "ttttt" + "(" + JSONObject.quote(retObj.toString()) + ")";
        myWebView.loadUrl(call);
    }

    /**
     * callBack is JSON text such as {"callback":"onUser"}; calls from page script do not arrive on
     * the UI thread, and WebView methods must run there, hence the hop.
     */
    public void getUserInfo(final String callBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUserInfo(callBack);
            }
        });
    }

    public void setUserInfo(String callBack) {
        JSONObject retObj = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            retObj.put("response", response);
            // When no user info is stored, response stays empty and the page receives
            // {"response":{}}.
            String userInfo = TokenUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                response.put("userInfo", new JSONObject(userInfo));
                response.put("loginType", TokenUtil.getLoginType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsed separately so that a failure building the payload above still sends a partial
        // response; a bad callBack string or a missing "callback" key means nothing is sent.
        try {
            JSONObject obj = new JSONObject(callBack);
            String callMethod = obj.getString("callback");
            String call = "javascript:" + callMethod + "(" + JSONObject.quote(retObj.toString()) + ")";
            myWebView.loadUrl(call);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Request code 8 is matched in onActivityResult so a successful login reloads this page.
     */
    public void openLoginActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CustomWebViewActivity.this, LoginActivity.class);
                intent.putExtra("fromWebView", true);
                startActivityForResult(intent, 8);
            }
        });
    }

    /**
     * Request code 7 is matched in onActivityResult so a successful registration reloads this
     * page.
     */
    public void openRegisterActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CustomWebViewActivity.this, RegisterActivity.class);
                intent.putExtra("fromWebView", true);
                startActivityForResult(intent, 7);
            }
        });
    }

    public void doShare(final String shareInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareMsg(shareInfo);
            }
        });
    }

    // 分享网页到平台 {"title":"标题","txt":"内容","imgUrl":"图片地址","url":"网页链接","callback":"回调方法名"}
    private void shareMsg(String shareInfo) {
        // If the JSON cannot be parsed, the method returns before the dialog opens and the
        // previous share request and fields stay as they were.
        try {
            shareObj = new JSONObject(shareInfo);
            shareTitle = shareObj.optString("title");
            shareText = shareObj.optString("txt");
            shareImg = shareObj.optString("imgUrl");
            shareURL = shareObj.optString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The SDK is initialised on each tap, before any platform lookup.
                ShareSDK.initSDK(mContext);
                String platformStr = "";
                // The tapped item is a map whose "ItemText" label picks the platform; the cast
                // assumes the dialog's adapter supplies HashMaps.
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (item.get("ItemText").equals("QQ")) {
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    if (qq == null || !qq.isClientValid()) {
                        T.showShort(mContext, "您的手机上未检测到QQ客户端");
                        return;
                    } else {
                        platformStr = "QQ";
                    }
                } else if (item.get("ItemText").equals("QQ空间")) {
                    Platform qqzone = ShareSDK.getPlatform(QQ.NAME);
                    if (qqzone == null || !qqzone.isClientValid()) {
                        T.showShort(mContext, "您的手机上未检测到QQ客户端");
                        return;
                    } else {
                        platformStr = "QZone";
                    }
                } else if (item.get("ItemText").equals("新浪微博")) {
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (weibo == null || !weibo.isClientValid()) {
                        T.showShort(mContext, "您的手机上未检测到微博客户端");
                        return;
                    } else {
                        platformStr = "SinaWeibo";
                    }
                } else if (item.get("ItemText").equals("微信好友")) {
                    // Both WeChat labels check the same Wechat platform client and differ only in
                    // the string sent on: "Wechat" or "WechatMoments".
                    Platform check = ShareSDK.getPlatform(Wechat.NAME);
                    if (check == null || !check.isClientValid()) {
                        T.showShort(mContext, "您的手机上未检测到微信客户端");
                        return;
                    } else {
                        platformStr = "Wechat";
                    }
                } else if (item.get("ItemText").equals("微信朋友圈")) {
                    Platform check = ShareSDK.getPlatform(Wechat.NAME);
                    if (check == null || !check.isClientValid()) {
                        T.showShort(mContext, "您的手机上未检测到微信客户端");
                        return;
                    } else {
                        platformStr = "WechatMoments";
                    }
                }

                // This activity is passed as the listener, so onComplete, onError or onCancel
                // receives the outcome. A label matching none of the branches leaves platformStr
                // empty and still reaches this call.
                ShareSdkUtil.showShare(shareTitle, shareText, shareImg, shareURL, mContext, platformStr, false, CustomWebViewActivity.this);

                // Reached only when the client check passed; on a missing client the toast shows
                // and the dialog stays open for another choice.
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration (7) and login (8) both reload the page on success so it can see the new
        // login state.
        switch (requestCode) {
            case 7://注册
                if (resultCode == RESULT_OK) {
                    myWebView.reload();
                }
                break;
            case 8:// 登陆
                if (resultCode == RESULT_OK) {
                    myWebView.reload();
                }
                break;
        }
    }

    /*分享回调*********************************************************************************************************************************************************************************************/
    // 分享成功回调
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> values) {
        // Replies to the page with the original request under "request" and a response holding
        // result "ok", the platform name and, when stored, the user info under "userinfo".
        T.showShort(MyApplication.getContext(), "onComplete");
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("request", shareObj);
            JSONObject response = new JSONObject();
            retObj.put("response", response);
            response.put("result", "ok");
            response.put("platform", platform.getName());
            String userInfo = TokenUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                response.put("userinfo", new JSONObject(userInfo));
            }

            // getString throws if the request had no "callback" key (or shareObj is null); the
            // catch then skips the reply to the page.
            String callBack = shareObj.getString("callback");
            String call = "javascript:" + callBack + "(" + JSONObject.quote(retObj.toString()) + ")";
            myWebView.loadUrl(call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享失败回调
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Same reply shape as onComplete, with result "error"; the throwable itself is not passed
        // to the page.
        T.showShort(MyApplication.getContext(), "onError");
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("request", shareObj);
            JSONObject response = new JSONObject();
            retObj.put("response", response);
            response.put("result", "error");
            response.put("platform", platform.getName());
            String userInfo = TokenUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                response.put("userinfo", new JSONObject(userInfo));
            }

            String callBack = shareObj.getString("callback");
            String call = "javascript:" + callBack + "(" + JSONObject.quote(retObj.toString()) + ")";
            myWebView.loadUrl(call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享取消回调
    @Override
    public void onCancel(Platform platform, int action) {
        // Same reply shape as onComplete, with result "cancel".
        T.showShort(MyApplication.getContext(), "onCancel");
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("request", shareObj);
            JSONObject response = new JSONObject();
            retObj.put("response", response);
            response.put("result", "cancel");
            response.put("platform", platform.getName());
            String userInfo = TokenUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                response.put("userinfo", new JSONObject(userInfo));
            }

            String callBack = shareObj.getString("callback");
            String call = "javascript:" + callBack + "(" + JSONObject.quote(retObj.toString()) + ")";
            myWebView.loadUrl(call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
