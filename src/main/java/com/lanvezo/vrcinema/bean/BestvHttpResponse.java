package com.lanvezo.vrcinema.bean;

/**
 * What HttpUtils hands back: a BestvHttpCode, a message for the user and the body.
 */
public class BestvHttpResponse {

    /** Not a BestvHttpCode: a response nobody filled in (e.g. for a finishing Activity) is no success. */
    public static final int HTTP_NOT_SENT = -1;

    private int httpCode = HTTP_NOT_SENT;
    private String httpError = "请求未发送";
    private String httpResponseResult;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getHttpError() {
        return httpError;
    }

    public void setHttpError(String httpError) {
        this.httpError = httpError;
    }

    public String getHttpResponseResult() {
        return httpResponseResult;
    }

    public void setHttpResponseResult(String httpResponseResult) {
        this.httpResponseResult = httpResponseResult;
    }
}
