/*
 * Drives the launch hook with a faked running-task list. From standard output, it checks that the
 * hook sends a resume event when the app's own package is on top and a pause event when another
 * package is, once per change.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengReportTest {

    @Test
    public void launchReportsForegroundAndBackgroundOnceEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow activity manager reports this single task. Changing its topActivity in the
        // loop changes what each launch call sees.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // This component has the activity's own package, so it counts as the app being in front.
        // The launcher component belongs to another package.
        ComponentName unity = new ComponentName(activity.getPackageName(), "Unity");
        ComponentName home = new ComponentName("com.android.launcher", "Home");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The report calls are only observable through printed lines, so standard output is
        // captured. It is restored in finally so that later tests print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            // Each state is entered twice in a row. The repeat must send nothing, which leaves the
            // three events asserted below.
            for (ComponentName c : Arrays.asList(unity, unity, home, home, unity)) {
                top.topActivity = c;
                UmengReport.launch(activity);
            }
        } finally {
            System.setOut(out);
        }
        List<String> sent = new ArrayList<String>(); // UmengReport's lines after the real agent returned
        for (String line : printed.toString().split("\n")) {
            // Only lines that end a report call are counted. The substring runs from "on" to the
            // first space, turning "test...report_onPause end..." into "onPause".
            if (line.matches("test\\.\\.\\.report_on(Resume|Pause) end.*")) {
                sent.add(line.substring(line.indexOf("on"), line.indexOf(" ")));
            }
        }
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), sent);
    }
}
