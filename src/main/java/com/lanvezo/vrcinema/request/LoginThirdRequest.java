package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Login with a third-party platform user; the answer carries result.token and result.userId.
 */
public class LoginThirdRequest extends BaseRequest {

    public LoginThirdRequest(Context context) {
        super(context);
    }

    public void setParams(String loginType, String userInfoJson, String accessToken) {
        // "qq" or "weixin"
        mParams.setParam("type", loginType);
        mParams.setParam("userinfo", userInfoJson);
        mParams.setParam("access_token", accessToken);
    }

    @Override
    protected String getPath() {
        return "login/third";
    }
}
