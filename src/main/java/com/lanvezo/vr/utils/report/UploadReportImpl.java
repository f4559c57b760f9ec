/*
 * Sends a report URL as an HTTP GET through RequestClient and reuses one response handler, created
 * in the constructor, for every upload. The URL goes out unchanged because needDefaultUrl is
 * false.
 */
package com.lanvezo.vr.utils.report;

import android.text.TextUtils;

import com.obrilor.video.p2p.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 执行上报任务的实现类
 */
public class UploadReportImpl implements UploadReport {

	private static final String TAG = "UploadReportImpl";
	private AsyncHttpResponseHandler mReportResponseHandler;

	public UploadReportImpl() {
		initReportResponseHandler();
	}

	/**
	 * 开始上报请求
	 */
	@Override
	public void doUploadReport(String reportUrl) {
		LogUtil.e(TAG, "-------doUploadReport-------" + reportUrl);
		RequestClient.get(reportUrl, mReportResponseHandler, false);
	}

	private void initReportResponseHandler() {
		this.mReportResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				// Only a 200 response with an empty, non-null body is logged, and other successful
				// responses are ignored. Failures log the response content.
				if (200 == statusCode) {
					if (null != response) {
						if (TextUtils.isEmpty(response)) {
							LogUtil.e(TAG, "onSuccess response====" + response);
							return;
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.e(TAG, "onFailure Reponse=====" + content);
			}
		};
	}

}
