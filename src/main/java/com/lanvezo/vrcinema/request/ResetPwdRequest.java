package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Sets a new password for a phone user with a verify code.
 */
public class ResetPwdRequest extends PhoneCodeRequest {

    public ResetPwdRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "password/reset";
    }
}
