/*
 * Logs a touch-menu response and hands it to JsonParser.parseTouchMenus without using any value
 * from it; onError only logs, so nothing is changed on failure.
 */
package com.lanvezo.vrcinema.httpUtil;

import android.util.Log;

import com.lanvezo.vrcinema.jsonUtil.JsonParser;

public class OnTouchMenuTaskDoneListener implements OnTaskDoneListener {

	@Override
	public void onTaskDone(String responseData) {

		Log.d("OnTouchMenu", "onTaskDone " + responseData);
		JsonParser.parseTouchMenus(responseData);
	}

	@Override
	public void onError() {

		Log.d("OnTouchMenu", "onError");
	}

}
