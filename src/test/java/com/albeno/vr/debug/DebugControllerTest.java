/*
 * Checks that DebugController takes its debug switch from debugconfig.txt on external storage.
 * Each case writes or deletes the file, builds a new controller, and drains the main looper before
 * reading isDebug.
 */
package com.albeno.vr.debug;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DebugControllerTest {

    private boolean read(Activity activity, String text) throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "debugconfig.txt");
        if (text == null) {
            config.delete();
        } else {
            FileWriter w = new FileWriter(config);
            w.write(text);
            w.close();
        }
        DebugController controller = new DebugController(activity);
        // Draining the main looper runs anything the constructor queued before isDebug is read.
        ShadowLooper.idleMainLooper();
        return controller.isDebug();
    }

    @Test
    public void readsTheDebugSwitchFromTheConfigFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The switch is a static field, so it is reset first to keep state from other tests out of
        // the first assertion.
        DebugController.debug = false;
        assertTrue(read(activity, "{\"debug\":true}"));
        // a missing file or one without a boolean "debug" keeps the last value
        assertTrue(read(activity, null));
        assertTrue(read(activity, "{\"debug\":\"yes\"}"));
        // An explicit false turns the switch back off, which shows the file is read again each
        // time rather than the value being fixed once true.
        assertFalse(read(activity, "{\"debug\":false}"));
    }
}
