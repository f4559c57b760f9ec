/*
 * Base class for form requests to the backend. A subclass supplies the path and fills mParams;
 * doRequest joins the path to the base URL and posts the parameters through HttpUtils, using the
 * encoding that the PostParam flag picks.
 */
package com.lanvezo.vrcinema.request;

import android.content.Context;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.BestvHttpResponse;
import com.lanvezo.vrcinema.http.HttpUtils;
import com.lanvezo.vrcinema.http.IHttpRequest;
import com.lanvezo.vrcinema.http.PostParam;

/**
 * A request to the app's backend: a path under the base URL (string server_base_url) and form
 * parameters, posted through HttpUtils.
 */
public abstract class BaseRequest implements IHttpRequest {

    protected final Context mContext;
    /**
     * Created with the name-value flag, so requests are posted as a form unless the flag is
     * changed. Subclasses fill it with setParam before doRequest.
     */
    protected final PostParam mParams = new PostParam(PostParam.POST_FLAG_NVP);

    protected BaseRequest(Context context) {
        mContext = context;
    }

    /** The path of this request under the base URL, e.g. "login". */
    protected abstract String getPath();

    /**
     * No separator is inserted, so a path such as "login" is appended directly to the base text.
     */
    public static String getUrl(Context context, String path) {
        return context.getString(R.string.server_base_url) + path;
    }

    @Override
    public BestvHttpResponse post(Context context, String url, final PostParam params) {
        // The JSON and RAW flags both use the JSON-string sender, only with different bodies;
        // every other flag is sent as name-value pairs.
        switch (params.getPostFlag()) {
            case PostParam.POST_FLAG_JSON:
                return HttpUtils.sendPostRequestWithJsonString(context, url, params.toJsonString());
            case PostParam.POST_FLAG_RAW:
                return HttpUtils.sendPostRequestWithJsonString(context, url, params.toRawString());
            default:
                return HttpUtils.sendPostRequestWithNameValuePair(context, url, params.toNameValuePair());
        }
    }

    @Override
    public BestvHttpResponse get(final Context context, String url) {
        // doRequest never calls this; it always posts.
        return HttpUtils.sendHttpRequestByGet(context, url);
    }

    @Override
    public BestvHttpResponse doRequest() {
        // TokenRequest adds the token and then calls this, so parameters must be in mParams before
        // this runs.
        return post(mContext, getUrl(mContext, getPath()), mParams);
    }
}
