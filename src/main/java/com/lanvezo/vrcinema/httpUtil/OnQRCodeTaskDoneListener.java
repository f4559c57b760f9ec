/*
 * Handles the reply to a QR-code request. On success it parses the response, passes the result to
 * a QRCodeActivity that is neither finishing nor destroyed, and then reports the outcome together
 * with the URL-encoded request URL. On error it reports only an "error" code. The activity is held
 * weakly, so a pending request does not keep a closed screen in memory.
 */
package com.lanvezo.vrcinema.httpUtil;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.lanvezo.vrcinema.QRCodeActivity;
import com.lanvezo.vrcinema.httpReport.HttpReporterBuilder;
import com.lanvezo.vrcinema.httpReport.HttpReporterImpl;
import com.lanvezo.vrcinema.jsonUtil.JsonParser;
import com.lanvezo.vrcinema.model.QRCodeInfo;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class OnQRCodeTaskDoneListener implements OnTaskDoneListener {

	private WeakReference<Activity> mActivityRef;

	private String requestURL;


	public OnQRCodeTaskDoneListener(Activity activity, String reqURL)
	{
		this.mActivityRef = new WeakReference<Activity>(activity);

		this.requestURL = reqURL;

	}

	@Override
	public void onTaskDone(String responseData) {

		Log.d("OnAPITaskDoneListener", "onTaskDone " + responseData);

		Activity activity = null;

		if(mActivityRef != null) {
			activity = mActivityRef.get();
		}

		if (activity != null) 
		{
			// isDestroyed exists only from API 17, so older devices rely on the isFinishing check
			// alone.
			boolean usable = true;

			if(activity.isFinishing()) {
				usable = false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if(activity.isDestroyed()) {
					usable = false;
				}
			}

			if (usable && activity instanceof QRCodeActivity)
			{
				final QRCodeInfo qrCodeInfo = JsonParser.parseQRCodeInfo(responseData);
				((QRCodeActivity) activity).playQRCode(qrCodeInfo);

				String errCode = "ok";
				String errData = "test";
				// A failed parse is reported as "formaterror" with a sample of the response.
				// Responses over 150 characters are cut to their first 140 (a 200-character reply
				// sends 140), while one of exactly 150 is sent whole.
				if(qrCodeInfo == null)
				{
					errCode = "formaterror";
					if(responseData.length() > 150)
						errData = responseData.substring(0, 140);
					else errData = responseData;
				}

				// Encoding or reporting failures are caught here so they cannot escape the
				// callback.
				try {
					HttpReporterImpl.getInstance().reportSth(HttpReporterBuilder.buildQRCodeReport(URLEncoder.encode(requestURL, "utf-8"), errCode, errData));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	@Override
	public void onError() {

		Log.d("OnQRCodeTask", "onError");

		try {
			HttpReporterImpl.getInstance().reportSth(HttpReporterBuilder.buildQRCodeReport(URLEncoder.encode(requestURL, "utf-8"), "error", "test"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
