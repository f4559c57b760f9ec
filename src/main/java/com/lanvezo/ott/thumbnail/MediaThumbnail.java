/*
 * Finds video files on storage on background threads, records a MediaInfo for each, saves a JPEG
 * thumbnail for it in a thumbnail folder, and serves the list as JSON. Each scanVideoDirAsyn call
 * starts one thread. That thread first restores saved entries through MediaInfoCache into the
 * shared medias and uniqueCodes lists, then walks the tree with scanVideoDir, which passes each
 * file over 3 MiB to getVideoThumbnail, and finally saves the grown list back. getVideos
 * serialises medias with Gson under the list's lock.
 */
package com.lanvezo.ott.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.obrilor.video.p2p.client.P2pHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaThumbnail {
    private static String TAG = "MediaThumbnail";
    private static Gson gson = new GsonBuilder().create();
    /**
     * medias is filled by scan threads and read by getVideos. uniqueCodes receives the paths
     * loaded from the cache file and those already scanned. Each volume has its own scan thread.
     */
    private static List<MediaInfo> medias = Collections.synchronizedList(new ArrayList<MediaInfo>());
    private static List<String> uniqueCodes = Collections.synchronizedList(new ArrayList<String>());
    private static FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

    /**
     * formats holds lowercase extensions, and matching is a suffix test on the lowercased name, so
     * mp4 also matches CLIP.MP4. The entry joins medias before its thumbnail exists; its picture
     * path is set only once the JPEG is on disk.
     */
    private static void getVideoThumbnail(String path, String name, String savePath, int width,
                                          int height, String[] formats) {
        boolean isMedia = false;
        try {
            String lowerName = name.toLowerCase(Locale.US);
            for (String format : formats) {
                if (lowerName.endsWith(format)) {
                    isMedia = true;
                    break;
                }
            }

            if (isMedia) {
                String fullPath = path + "/" + name;

                // Videos restored from the cache file or scanned before are not added again.
                if (uniqueCodes.contains(fullPath)) {
                    return;
                }
                uniqueCodes.add(fullPath);

                MediaInfo media = new MediaInfo(name, fullPath, "2D", "file://" + fullPath, "");
                medias.add(media);

                // Flattens the full path into one file name and adds the size: /sdcard/v/a.mp4 at
                // 256x154 becomes _sdcard_v_a.mp4_256x154.jpg under savePath.
                String fileName = savePath + "/" + fullPath.replaceAll("/", "_")
                        + "_" + width + "x" + height + ".jpg";
                File picFile = new File(fileName);

                // A thumbnail left by an earlier run is reused without decoding the video again.
                if (!picFile.exists()) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fullPath,
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    if (bitmap == null) { // 有些视频调用上面的接口失败了，尝试用调用第三方开源库接口获取
                        bitmap = createVideoThumbnail(fullPath);
                    }

                    if (bitmap != null) {
                        // Scales and centre-crops to exactly width by height;
                        // OPTIONS_RECYCLE_INPUT frees the source bitmap.
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    if (bitmap != null) {
                        FileOutputStream fos = new FileOutputStream(picFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                }

                // Checked on disk, so a reused, new or missing thumbnail is handled alike: with no
                // file the picture path stays empty.
                if (picFile.exists()) {
                    media.setHorizontalPic(fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the sync frame nearest to 2 s (2000000 microseconds). The one retriever serves the
     * scan threads in turn.
     */
    static synchronized Bitmap createVideoThumbnail(String path) {
        retriever.setDataSource(path);
        retriever.extractMetadata("album");
        retriever.extractMetadata("artist");
        return retriever.getFrameAtTime(2000000L,
                FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public static void scanVideoDirAsyn(final String path, final String imagePath,
                                        final String format, final Context context) {
        // For example mp4&MKV becomes mp4 and mkv, lowercased to match the lowercased file names.
        final String[] formats = format.toLowerCase(Locale.US).split("&");

        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "scanVideo begin,path=" + path);
                long timeStart = System.currentTimeMillis();

                // Loading first puts restored paths into uniqueCodes, so the scan skips them.
                MediaInfoCache.getInstance().getCache(
                        context.getFilesDir() + "/cacheInfo.ini", medias, uniqueCodes);

                File f = new File(imagePath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // If the thumbnail folder could not be created, thumbnails are written into the
                // scanned directory instead.
                String thumbnailDir = f.exists() ? imagePath : path;

                scanVideoDir(path, thumbnailDir, formats);

                long time = System.currentTimeMillis() - timeStart;
                Log.i(TAG, "scanVideo end, cost=" + time + "ms, path=" + path);
                P2pHelper.recordInfoToKernel(context, "scanLocalVideo|const=" + time + "|path=" + path);

                // Each thread saves when its own scan ends; the file is rewritten only if the list
                // grew since the last save.
                MediaInfoCache.getInstance()
                        .updateCache(context.getFilesDir() + "/cacheInfo.ini", medias);
            }
        }.start();
    }

    // path需要抓缩略图的视频文件所在目录；savePath抓到的缩略图存的目录
    static void scanVideoDir(String path, String savePath, String[] formats) {
        File file = new File(path);
        if (file != null && file.isDirectory()) {
            File fileNames[] = file.listFiles();
            // listFiles returns null for an unreadable directory, which is then skipped.
            if (fileNames != null) {
                for (File fileIter : fileNames) {
                    if (fileIter.isDirectory()) {
                        scanVideoDir(fileIter.getAbsolutePath(), savePath, formats);
                    } else {
                        // 3 * (1 << 20) is 3,145,728 bytes; smaller files are not listed at all,
                        // not just left without thumbnails.
                        if (fileIter.length() > 3 * (1 << 20)) {
                            // 大于3M的才抓缩略图
                            getVideoThumbnail(path, fileIter.getName(), savePath, 256, 154, formats);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every entry collected so far, restored ones included, even while scans are still
     * running.
     */
    public static String getVideos() {
        // the scan threads add to medias while it is serialised
        synchronized (medias) {
            return gson.toJson(medias);
        }
    }
}
