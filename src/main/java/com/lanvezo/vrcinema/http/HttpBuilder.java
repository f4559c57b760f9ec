/*
 * Lazily creates one Apache HttpClient for the app, with 15-second timeouts and a pooled
 * connection manager so worker threads can share it.
 */
package com.lanvezo.vrcinema.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient for the whole app, safe for the worker threads that share it.
 */
public class HttpBuilder {

    /**
     * Used both for connecting and as the socket read timeout, the longest wait between incoming
     * data.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static HttpClient httpClient;

    @SuppressWarnings("deprecation")
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
            // At most 20 pooled connections in total and 10 to any one host; further requests wait
            // for a free connection.
            manager.setMaxTotal(20);
            manager.setDefaultMaxPerRoute(10);
            httpClient = new DefaultHttpClient(manager, params);
        }
        return httpClient;
    }
}
