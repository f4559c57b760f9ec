/*
 * Queues reports on one background thread. Each report is turned into a GET to the backend's
 * "report" path, with the report text as the query.
 */
package com.lanvezo.vrcinema.httpReport;

import com.lanvezo.vrcinema.MyApplication;
import com.lanvezo.vrcinema.bean.BestvHttpResponse;
import com.lanvezo.vrcinema.http.BestvHttpCode;
import com.lanvezo.vrcinema.http.HttpUtils;
import com.lanvezo.vrcinema.request.BaseRequest;
import com.lanvezo.vrcinema.util.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends reports to the backend's report address, one after another on a worker thread.
 */
public class HttpReporterImpl {

    private static final String TAG = "HttpReporterImpl";
    private static HttpReporterImpl instance;
    /**
     * Being single-threaded, the executor sends reports one at a time in the order they were
     * queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized lazy creation, so the app has one instance and therefore one send queue.
     */
    public static synchronized HttpReporterImpl getInstance() {
        if (instance == null) {
            instance = new HttpReporterImpl();
        }
        return instance;
    }

    /**
     * The report must already be encoded query text, such as the strings built by
     * HttpReporterBuilder, because it is appended unchanged.
     */
    public void reportSth(final String report) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The URL is the base URL, then "report", then "?", then the report text.
                String url = BaseRequest.getUrl(MyApplication.getContext(), "report") + "?" + report;
                BestvHttpResponse response = HttpUtils.sendHttpRequestByGet(MyApplication.getContext(), url);
                // A failed send is only logged; the report is not retried and is lost.
                if (response.getHttpCode() != BestvHttpCode.HTTP_SUCCESS) {
                    L.e(TAG, "report failed: " + response.getHttpError());
                }
            }
        });
    }
}
