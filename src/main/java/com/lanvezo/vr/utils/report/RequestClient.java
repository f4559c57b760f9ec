/*
 * Wraps one shared AsyncHttpClient for report requests. The get overloads put BASE_URL in front of
 * a relative path, or, in the flagged form, pass an absolute URL through unchanged. All calls
 * share the proxy-aware routing that the static block sets up once. cancelRequest cancels the
 * requests that the client has tied to a given Context.
 */
package com.lanvezo.vr.utils.report;

import android.content.Context;

import com.obrilor.video.p2p.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.net.ProxySelector;

/**
 * 上报请求通道
 */
public class RequestClient {
	public static final String BASE_URL = "http://ottdata.media.example/";
	private static final String TAG="RequestClient";
	/**
	 * One client serves the whole process, so every request from any caller uses the same
	 * connection settings and route planner.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// routes follow the JVM's proxy setting (http.proxyHost/http.proxyPort), as URLConnection's do
		DefaultHttpClient http = (DefaultHttpClient) client.getHttpClient();
		http.setRoutePlanner(new ProxySelectorRoutePlanner(
				http.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
	}
	public static String mLocation = "";

	public static void get(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(relativeUrl), responseHandler);
	}

	public static void get(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	/**
	 * 使用完整url进行上报，needDefaultUrl为true时拼接BASE_URL
	 */
	public static void get(String relativeUrl,
			AsyncHttpResponseHandler responseHandler, boolean needDefaultUrl) {
		LogUtil.i(TAG, "url : " + relativeUrl);
		// With needDefaultUrl false the URL is used exactly as given. This is how the absolute
		// report URLs are sent.
		client.get(
				needDefaultUrl ? getAbsoluteUrl(relativeUrl) : relativeUrl,
				responseHandler);
	}
	
	/**
	 * This is plain concatenation with no slash handling, e.g. "vr/playtm?x=1" becomes BASE_URL +
	 * "vr/playtm?x=1".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		LogUtil.i(TAG, "getAbsoluteUrl() " +BASE_URL + relativeUrl);
		String absoluteUrl = BASE_URL + relativeUrl;
		LogUtil.i(TAG, "getAbsoluteUrl() absoluteUrl=" + absoluteUrl);
		return absoluteUrl;
	}
	
	/**
	 * 该方法可在ondestory方法中进行调用，以释放资源
	 */
	public static void cancelRequest(Context context, boolean mayInterruptIfRunning) {
		if (client != null) {
			client.cancelRequests(context, mayInterruptIfRunning);
		}
	}
}
