package com.lanvezo.vr.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void file(String name, long size) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
    }

    @Test
    public void scansTheVolumesIntoVideosJsonWithThumbnailsAndACacheFile() throws Exception {
        UnityScene.start();
        Context context = Global.getContext();
        file("a.mp4", 4 << 20);
        file("movies/b.MKV", (3 << 20) + 1);
        file("small.mp4", 3 << 20);
        file("notes.txt", 4 << 20);
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", tmp.getRoot(), "SD卡",
                        UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).build());

        MediaUtil.scanVideoDir("/unused", "mp4&mkv");
        final File cache = new File(context.getFilesDir(), "cacheInfo.ini");
        assertTrue(UnityScene.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cache.length() > 0;
            }
        }));

        JSONArray videos = new JSONArray(MediaUtil.getVideos());
        TreeSet<String> names = new TreeSet<String>();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            names.add(v.getString("name"));
            assertEquals("2D", v.getString("type"));
            assertEquals("file://" + v.getString("code"), v.getString("playUrl"));
            String pic = v.getString("horizontalPic");
            assertTrue(pic, pic.startsWith(context.getFilesDir() + "/cacheImage/") && new File(pic).length() > 0);
            lines.add(v.getString("code"));
            lines.add(pic);
        }
        assertEquals("[a.mp4, b.MKV]", names.toString());
        assertEquals(lines, Files.readAllLines(cache.toPath()));
    }
}
