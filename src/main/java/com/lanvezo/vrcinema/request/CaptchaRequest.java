package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Asks the server to send a verify code by SMS to the phone.
 */
public class CaptchaRequest extends BaseRequest {

    public CaptchaRequest(Context context) {
        super(context);
    }

    public void setParams(String cellphone, String type) {
        mParams.setParam("cellphone", cellphone);
        // "0" registration, "1" password reset
        mParams.setParam("type", type);
    }

    @Override
    protected String getPath() {
        return "captcha";
    }
}
