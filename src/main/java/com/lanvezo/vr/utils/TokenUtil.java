/*
 * Fetches a CDN token with an HTTP GET on a background thread while the calling thread blocks
 * until that thread signals it is done. fetchCDNToken resets the shared static tokenReady flag and
 * cdnToken, starts a TokenConnectionThread, and waits on that thread object's monitor. The thread
 * reads and parses the response, then sets tokenReady and notifies whether or not anything failed.
 * The caller then returns cdnToken, which stays "" when the request or the parsing fails.
 */
package com.lanvezo.vr.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtil {

	private static final String TAG = "Token";
	private static boolean tokenReady = false;
	private static String cdnToken = "";
	static TokenConnectionThread mTokenThread;
	
	public static String fetchCDNToken() {
		Log.e(TAG, "fetchCDNToken");
		tokenReady = false;
		cdnToken = "";
		mTokenThread = new TokenConnectionThread(
				"http://appservice.tvportal.example/APPService/?controller=live&action=QueryCDNToken&UserID=1&UserGroup=test");
		mTokenThread.start();
		synchronized (mTokenThread) {
			// The loop re-checks the flag, so a wakeup that comes before the worker sets
			// tokenReady makes the caller wait again. An interrupt is only printed and the wait
			// resumes.
			while (!tokenReady)
				try {
					Log.d(TAG, "mTokenThread wait locked");
					mTokenThread.wait();
					Log.d(TAG, "mTokenThread wait release lock");
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		}
		return cdnToken;
	}

	public static class TokenConnectionThread extends Thread{

		private String mUrl = null;
		
		public TokenConnectionThread(String token_url){
			mUrl = token_url;
		}
		
		@Override 
		public void run(){
			connect();
		}
		
		private void connect() {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(mUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();

				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				// parseToken never throws. On a read or JSON error it returns "", and that becomes
				// the token.
				cdnToken = parseToken(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
				// wake the caller waiting in fetchCDNToken
				synchronized (mTokenThread) {
					tokenReady = true;
					Log.d(TAG, "notify connection");
					mTokenThread.notify();
				}
			}
		}

		private String parseToken(InputStream in) {
			String result = "";
			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			try {
				// The whole body is joined into one string with no line breaks. The token is then
				// read from the path Response, Body, CDNToken; a missing key raises JSONException
				// and result stays "".
				while ((line = bufReader.readLine()) != null) {
					builder.append(line);
				}
				String json = builder.toString();
				Log.i(TAG, "CDNToken JSON length:{" + json.length() + "}");
				try {
					JSONObject jsonObject = new JSONObject(json);
					jsonObject = jsonObject.getJSONObject("Response");
					jsonObject = jsonObject.getJSONObject("Body");
					result = jsonObject.getString("CDNToken");
					Log.i(TAG, "CDNToken received");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
