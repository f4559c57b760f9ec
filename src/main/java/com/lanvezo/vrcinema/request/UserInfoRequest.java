package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * The logged-in user's profile (the "data" node).
 */
public class UserInfoRequest extends TokenRequest {

    public UserInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "user/info";
    }
}
