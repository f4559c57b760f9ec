/*
 * Integer result codes that HttpUtils writes into a BestvHttpResponse, separating success from
 * network, HTTP-status and processing failures.
 */
package com.lanvezo.vrcinema.http;

public class BestvHttpCode {

    public static final int HTTP_SUCCESS     = 0;        //成功
    public static final int NETWORK_ERROR    = 1;        //网络不给力,网络错误
    public static final int STATUS_CODE_ERROR= 2;        //http返回值错误
    public static final int FATAL_ERROR      = 3;        //请求或者解析过程中出现错误


}
