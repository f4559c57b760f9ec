/*
 * Request contract returning BestvHttpResponse: POST with PostParam, GET by URL, and a
 * parameterless doRequest.
 */
package com.lanvezo.vrcinema.http;

import android.content.Context;

import com.lanvezo.vrcinema.bean.BestvHttpResponse;

public interface IHttpRequest {

    BestvHttpResponse post(Context context, String url, final PostParam params);

    BestvHttpResponse get(final Context context, String url);

    BestvHttpResponse doRequest();


}
