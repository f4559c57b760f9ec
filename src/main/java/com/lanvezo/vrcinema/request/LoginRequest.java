/*
 * Posts the phone number and password to the "login" path as a form.
 */
package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Phone login; the answer carries result.token and result.userId.
 */
public class LoginRequest extends BaseRequest {

    public LoginRequest(Context context) {
        super(context);
    }

    /**
     * Must be called before doRequest, or the post carries no credentials.
     */
    public void setParams(String phone, String password) {
        mParams.setParam("cellphone", phone);
        mParams.setParam("password", password);
    }

    @Override
    protected String getPath() {
        return "login";
    }
}
