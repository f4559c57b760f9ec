package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * A phone request that sets a password with a verify code (register, reset password).
 */
public abstract class PhoneCodeRequest extends BaseRequest {

    protected PhoneCodeRequest(Context context) {
        super(context);
    }

    public void setParams(String phone, String password, String verifyCode) {
        mParams.setParam("cellphone", phone);
        mParams.setParam("password", password);
        mParams.setParam("captcha", verifyCode);
    }
}
