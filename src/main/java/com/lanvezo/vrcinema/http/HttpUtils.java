/*
 * Static helpers that send GET or POST requests and report the outcome in a BestvHttpResponse
 * instead of throwing. Each public method first runs checkHttpRequest against a freshly created
 * response, then sets the same five headers, executes through the client from HttpBuilder, and
 * accepts only status 200. A successful call stores the UTF-8 body text with HTTP_SUCCESS. A
 * non-200 status yields STATUS_CODE_ERROR, and exceptions inside the try yield FATAL_ERROR; both
 * carry the SERVER_ERROR message.
 */
package com.lanvezo.vrcinema.http;

import android.app.Activity;
import android.content.Context;

import com.lanvezo.vrcinema.bean.BestvHttpResponse;
import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    public static final  int HTTP_RETRY_COUNT = 3;

    /**
     * Generic user-facing message used both for non-200 statuses and for caught exceptions, so
     * callers cannot tell these apart by the message alone.
     */
    private static final String SERVER_ERROR = "服务器开了点小差~";

    /////////////////////////////////////////////////////////////////////////////////
    /**
     * 向后台请求数据 httpPost请求
     * @param context
     * @param httpUrl
     * @param jsonString string json格式数据
     * @return BestvHttpResponse
     */
    public static BestvHttpResponse sendPostRequestWithJsonString(final Context context, final String httpUrl, final String jsonString) {

        L.e(TAG, "发送POST请求的URL = " + httpUrl);

        // Created before the precondition check so that checkHttpRequest can write its failure
        // code and message into the object that is returned.
        BestvHttpResponse bestvResponse = new BestvHttpResponse();

        // On failure the response is returned as checkHttpRequest left it; for a finishing
        // Activity this class sets no code or error on it at all.
        if (!checkHttpRequest(context, httpUrl, bestvResponse)) {
            L.e(TAG, "checkHttpRequest is false");
            return bestvResponse;
        }

        try {

            HttpPost httpPost = new HttpPost(httpUrl);
            httpPost.setHeader("Connection", "Keep-Alive");
            // These header values are repeated verbatim in all three request methods, so a change
            // to one must be copied to the others.
            httpPost.setHeader("version", "V0.9.18.2");
            httpPost.setHeader("app", "android");
            httpPost.setHeader("channel", "standard");
            httpPost.setHeader("release", "1");

            // The given text becomes the request body unchanged, encoded as UTF-8.
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            // The declared content type is form-urlencoded even though the body text is passed in
            // as JSON; the server side decides how to read it.
            se.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
            httpPost.setEntity(se);

            HttpClient httpClient = HttpBuilder.getHttpClient();
            HttpResponse response = httpClient.execute(httpPost);

            int returnCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; for example 204 or a 302 redirect still ends in
            // STATUS_CODE_ERROR.
            if (returnCode != HttpStatus.SC_OK) {
                L.e(TAG, "sendPostRequestWithJsonString returnCode is " +  returnCode);
                bestvResponse.setHttpCode(BestvHttpCode.STATUS_CODE_ERROR);
                bestvResponse.setHttpError(SERVER_ERROR);
                return bestvResponse;
            }

            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (result == null) {
                bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
                bestvResponse.setHttpError("获取数据失败");
                return bestvResponse;
            }

            bestvResponse.setHttpCode(BestvHttpCode.HTTP_SUCCESS);
            bestvResponse.setHttpResponseResult(result);

            return bestvResponse;
        } catch (Exception e) {
            e.printStackTrace();
            bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
            bestvResponse.setHttpError(SERVER_ERROR);
            return bestvResponse;
        }
    }

    /**
     * 向后台请求数据 httpPost请求
     * @param context
     * @param httpUrl
     * @param params 表单参数
     * @return BestvHttpResponse
     */
    public static BestvHttpResponse sendPostRequestWithNameValuePair(final Context context, final String httpUrl, final NameValuePair... params ) {

        L.e(TAG, "发送POST请求的URL = " + httpUrl);

        BestvHttpResponse bestvResponse = new BestvHttpResponse();

        if (!checkHttpRequest(context, httpUrl, bestvResponse)) {
            L.e(TAG, "checkHttpRequest is false");
            return bestvResponse;
        }

        try {

            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            // A null varargs array, such as PostParam.toNameValuePair returns for an empty map,
            // leaves the list empty, so an empty form body is sent.
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    pairList.add(params[i]);
                }
            }

            // The pairs are URL-encoded as UTF-8 into the form body before the request object is
            // built.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairList, "UTF-8");
            HttpPost httpPost = new HttpPost(httpUrl);
            httpPost.setHeader("Connection", "Keep-Alive");
            httpPost.setHeader("version", "V0.9.18.2");
            httpPost.setHeader("app", "android");
            httpPost.setHeader("channel", "standard");
            httpPost.setHeader("release", "1");
            httpPost.setEntity(entity);

            HttpClient httpClient = HttpBuilder.getHttpClient();
            HttpResponse response = httpClient.execute(httpPost);

            int returnCode = response.getStatusLine().getStatusCode();
            if (returnCode != HttpStatus.SC_OK) {
                L.e(TAG, "sendPostRequestWithNameValuePair returnCode is " + response.getStatusLine().getStatusCode());
                bestvResponse.setHttpCode(BestvHttpCode.STATUS_CODE_ERROR);
                bestvResponse.setHttpError(SERVER_ERROR);
                return bestvResponse;
            }

            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (result == null) {
                bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
                bestvResponse.setHttpError("获取数据失败");
                return bestvResponse;
            }

            bestvResponse.setHttpCode(BestvHttpCode.HTTP_SUCCESS);
            bestvResponse.setHttpResponseResult(result);

            return bestvResponse;
        } catch (Exception e) {
            e.printStackTrace();
            bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
            bestvResponse.setHttpError(SERVER_ERROR);
            return bestvResponse ;
        }
    }

    /**
     * 发送GET请求
     * @param context
     * @param httpUrl
     * @return BestvHttpResponse
     */
    public static BestvHttpResponse sendHttpRequestByGet(final Context context, final String httpUrl) {


        L.e(TAG, "发送GET请求的URL = " + httpUrl);

        BestvHttpResponse bestvResponse = new BestvHttpResponse();

        if (!checkHttpRequest(context, httpUrl, bestvResponse)) {
            L.e(TAG, "checkHttpRequest is false");
            return bestvResponse;
        }


        // Unlike the POST methods, the client and request are created outside the try block, so an
        // exception here, such as HttpGet rejecting a malformed URL, reaches the caller instead of
        // becoming FATAL_ERROR.
        HttpClient httpClient = HttpBuilder.getHttpClient();
        HttpRequestBase httpRequest = new HttpGet(httpUrl);
        httpRequest.setHeader("Connection", "Keep-Alive");
        httpRequest.setHeader("version", "V0.9.18.2");
        httpRequest.setHeader("app", "android");
        httpRequest.setHeader("channel", "standard");
        httpRequest.setHeader("release", "1");



        try {
            HttpResponse response = httpClient.execute(httpRequest);
            int returnCode = response.getStatusLine().getStatusCode();
            L.e(TAG, "response status code is " + returnCode);
            if (returnCode !=  HttpStatus.SC_OK) {
                L.e(TAG, "sendHttpRequestByGet returnCode is " + response.getStatusLine().getStatusCode());
                bestvResponse.setHttpCode(BestvHttpCode.STATUS_CODE_ERROR);
                bestvResponse.setHttpError(SERVER_ERROR);
                return bestvResponse;
            }

            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Logs the entire response body, which can be large.
            L.e(TAG, "response is " + result);
            if (result == null) {
                bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
                bestvResponse.setHttpError("获取数据失败");
                return bestvResponse;
            }
            bestvResponse.setHttpCode(BestvHttpCode.HTTP_SUCCESS);
            bestvResponse.setHttpResponseResult(result);
            return bestvResponse;
        } catch (Exception e) {
            e.printStackTrace();
            bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
            bestvResponse.setHttpError(SERVER_ERROR);
            return bestvResponse;
        }
    }

    /**
     * Runs three checks in order and returns true only when all pass; the response argument may be
     * null, in which case only the boolean result is produced.
     */
    private static boolean checkHttpRequest (final Context context, String httpUrl, BestvHttpResponse bestvResponse) {

        //入参为空
        if (context == null) {
            if (bestvResponse != null) {
                bestvResponse.setHttpCode(BestvHttpCode.FATAL_ERROR);
                bestvResponse.setHttpError("context is null");
            }
            return false;
        }

        //页面正在关闭
        if (context instanceof Activity) {
            // A finishing Activity makes the request fail without setting any code or message, so
            // the caller sees a response this method left untouched.
            if (((Activity) context).isFinishing()) {
                return false;
            }
        }

        //网络不可用
        if (!NetWorkUtil.isNetWorkEnable(context)) {
            if (bestvResponse != null) {
                bestvResponse.setHttpCode(BestvHttpCode.NETWORK_ERROR);
                bestvResponse.setHttpError("您的网络不太给力");
            }
            return false;
        }

        return true;
    }
}
