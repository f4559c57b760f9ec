/*
 * Callback contract: onTaskDone receives the response text, and onError signals failure without
 * any details.
 */
package com.lanvezo.vrcinema.httpUtil;

public interface OnTaskDoneListener {
	public void onTaskDone(String result);
	
	public void onError();
}
