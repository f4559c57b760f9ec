/*
 * Starts one thumbnail scan per storage volume, falling back to the given directory, and passes
 * the collected list through as JSON.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.os.storage.StorageManager;

import com.lanvezo.ott.thumbnail.MediaThumbnail;

import java.lang.reflect.Method;

public class MediaUtil {

    public static void scanVideoDir(String path, String format) {
        try {
            StorageManager sm = (StorageManager) Global.getContext().getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is a hidden StorageManager method, so it is reached by reflection;
            // thumbnails for all volumes go to files/cacheImage.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePaths.invoke(sm);
            if (paths != null) {
                for (String pathItem : paths) {
                    MediaThumbnail.scanVideoDirAsyn(pathItem, Global.getContext().getFilesDir() + "/cacheImage", format, Global.getContext());
                }
                // The fallback runs only when reflection throws or returns null; an empty array
                // starts no scan.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 无法获取存储卷路径时扫描传入的目录
        MediaThumbnail.scanVideoDirAsyn(path, Global.getContext().getFilesDir() + "/cacheImage", format, Global.getContext());
    }

    public static String getVideos() {
        return MediaThumbnail.getVideos();
    }
}
