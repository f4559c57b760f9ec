package com.lanvezo.umengreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengReportTest {

    @Test
    public void launchReportsForegroundAndBackgroundOnceEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        ComponentName unity = new ComponentName(activity.getPackageName(), "Unity");
        ComponentName home = new ComponentName("com.android.launcher", "Home");
        for (ComponentName c : Arrays.asList(unity, unity, home, home, unity)) {
            top.topActivity = c;
            UmengReport.launch(activity);
        }
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            sent.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), sent);
    }
}
