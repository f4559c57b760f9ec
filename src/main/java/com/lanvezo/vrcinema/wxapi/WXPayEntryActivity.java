/*
 * Receives results that the WeChat SDK sends back to the app and relays payment outcomes. onCreate
 * and onNewIntent both hand the current intent to the API object, which then calls onReq or
 * onResp. onResp broadcasts a pay result to this app's own receivers and then closes the activity.
 */
package com.lanvezo.vrcinema.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.util.L;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

// 微信支付
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private TextView pay_result_text;
    private RelativeLayout progress_v;
    private TextView progressTxt;

    private IWXAPI api;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result_wx);

        this.mContext = this;

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    private void initViews() {

        this.pay_result_text = (TextView) findViewById(R.id.pay_result_text);
        this.progress_v = (RelativeLayout) findViewById(R.id.progress_v);
        this.progressTxt = (TextView) findViewById(R.id.progressTxt);

        ImageView progressImg = (ImageView) findViewById(R.id.progressImg);
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImg.getDrawable();
        animationDrawable.start();

        this.progress_v.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.e(TAG, "onResp, errCode = " + resp.errCode);
        // 5: pay response
        if(resp.getType() == 5){
            sendBroadcastToVipActivity(resp.errCode);
        }
        // Runs for every response type, so the activity closes even when nothing was broadcast.
        finish();
    }

    private void sendBroadcastToVipActivity(int result) {
        Intent intent = new Intent();
        intent.setAction("PayResultBroadcastAction");
        // Limits delivery to receivers in this app's package, which must listen for the action
        // string set above.
        intent.setPackage(getPackageName());
        // 2: WeChat pay
        intent.putExtra("pay_type", 2);
        // errCode is passed through unchanged, so the receiver decides what each code means.
        intent.putExtra("pay_result_code", result);
        sendBroadcast(intent);
    }
}
