/*
 * Stand-in for the WeChat SDK's (com.tencent.mm.sdk) WXAPIFactory and the WeChat app (billing).
 * WeChat counts as installed and new enough. sendReq of a complete PayReq answers unpaid, as WeChat
 * does: it starts <package>.wxapi.WXPayEntryActivity with the answer in the intent (command type 5,
 * errCode -2 = cancelled); handleIntent reads it back and calls onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = !TextUtils.isEmpty(id);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the real SDK checks that WeChat is installed.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // Fixed here; the real SDK reads it from the installed WeChat.
                return 0x22000001;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                if (TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.prepayId) || TextUtils.isEmpty(pay.sign)) {
                    return false;
                }
                // The real SDK opens WeChat to pay; here the app's entry activity gets a cancelled
                // answer at once.
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(EXTRA_TYPE, pay.getType());
                intent.putExtra(EXTRA_ERR_CODE, -2);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
