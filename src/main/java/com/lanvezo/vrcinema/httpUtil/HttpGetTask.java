/*
 * Fetches one URL with HttpURLConnection on AsyncTask's background thread and reads the whole body
 * into memory as UTF-8 text. The result then reaches the listener on the main thread. A null
 * result stands for any failure, so the listener gets either onTaskDone with the body or onError.
 */
package com.lanvezo.vrcinema.httpUtil;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL off the main thread, then hands the body to the listener on the main thread, or
 * calls onError when the request fails.
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "HttpGetTask";
    /**
     * In milliseconds, so 10 seconds each for connecting and for reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * May be null; the result is then dropped.
     */
    private OnTaskDoneListener listener;

    public HttpGetTask(OnTaskDoneListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // Only the first argument given to execute is fetched; any further URLs are ignored.
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 counts as a failure, including redirects and 204.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "GET " + params[0] + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks into memory, so a large answer is held
            // completely.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("utf-8");
        } catch (Exception e) {
            Log.e(TAG, "GET " + params[0] + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path: success, a non-200 status, or an exception.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so the listener may touch views.
        if (listener == null) {
            return;
        }
        // An empty body is "" rather than null, so it goes to onTaskDone, not onError.
        if (result == null) {
            listener.onError();
        } else {
            listener.onTaskDone(result);
        }
    }
}
