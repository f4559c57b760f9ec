package com.lanvezo.vrcinema.request;

import android.content.Context;

import com.lanvezo.vrcinema.bean.BestvHttpResponse;
import com.lanvezo.vrcinema.token.TokenUtil;

/**
 * A request made on behalf of the logged-in user: the current token is read when the request is
 * sent, so a retry after a token refresh carries the new one.
 */
public abstract class TokenRequest extends BaseRequest {

    protected TokenRequest(Context context) {
        super(context);
    }

    @Override
    public BestvHttpResponse doRequest() {
        mParams.setParam("token", TokenUtil.getToken());
        return super.doRequest();
    }
}
