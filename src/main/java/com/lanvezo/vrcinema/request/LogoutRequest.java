/*
 * Posts a token to the "logout" path as a form.
 */
package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Logs the given token out.
 */
public class LogoutRequest extends BaseRequest {

    public LogoutRequest(Context context, String token) {
        super(context);
        // The token is fixed when the request is built, unlike TokenRequest, which reads the
        // current token only when sending.
        mParams.setParam("token", token);
    }

    @Override
    protected String getPath() {
        return "logout";
    }
}
