package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Registers a phone user; the answer carries result.token and result.userId.
 */
public class RegisterRequest extends PhoneCodeRequest {

    public RegisterRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "register";
    }
}
