/*
 * Reports the app's foreground and background changes to MobclickAgent. isForeground decides the
 * state, and two static flags make repeated launch calls in the same state send only one report.
 */
package com.lanvezo.umengreport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UmengReport {

	static boolean hasReportOnresume = false;
	static boolean hasReportOnpause = false;

	public static boolean isForeground(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent running task is examined; the app counts as foreground when
		// that task's top activity has this context's package name.
		List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);

		ComponentName componentInfo = task.get(0).topActivity;
		System.out.println("test...infopkgname: " + componentInfo.getPackageName());
		if (componentInfo.getPackageName().equals(ctx.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	public static void launch(Activity root) {
		System.out.println("test...launchActivity");
		if (isForeground(root)) {
			// Both flags start false, so the first call always reports. After that, a report is
			// sent only when the state flips.
			if (!hasReportOnresume) {
				report_onResume(root);
				hasReportOnresume = true;
				hasReportOnpause = false;
			}
		} else {
			if (!hasReportOnpause) {
				report_onPause(root);
				hasReportOnresume = false;
				hasReportOnpause = true;
			}
		}

	}

	public static void report_onResume(Activity activity) {
		System.out.println("test...report_onResume start");
		MobclickAgent.onResume(activity);
		System.out.println("test...report_onResume end....");
	}

	public static void report_onPause(Activity activity) {
		System.out.println("test...report_onPause start");
		MobclickAgent.onPause(activity);
		System.out.println("test...report_onPause end....");
	}

}
