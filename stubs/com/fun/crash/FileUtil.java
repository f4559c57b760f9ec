/*
 * Replacement for the crash/device SDK's file helper (com.fun.crash, not served by any registry):
 * a writable storage path.
 */
package com.fun.crash;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** The external storage when it is mounted and writable, else the app's own files folder. */
    public static String getAvailablePath(Context context) {
        File ext = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ext != null && ext.canWrite()) {
            return ext.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
