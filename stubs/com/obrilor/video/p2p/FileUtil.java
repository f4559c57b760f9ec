/*
 * Replacement for the P2P kernel SDK's file helper (com.obrilor.video.p2p, not served by any
 * registry): the app's crash/dump folder.
 */
package com.obrilor.video.p2p;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static String getCrashFileDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
