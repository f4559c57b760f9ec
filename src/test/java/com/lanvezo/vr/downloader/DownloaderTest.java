package com.lanvezo.vr.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvezo.loader.TestFiles;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsWithProgressThenInstalls() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        HttpServer server = TestFiles.serve(apk, "application/vnd.android.package-archive");
        final String url = TestFiles.url(server, "/app.apk");
        File dir = new File(tmp.getRoot(), "dl");
        try {
            assertEquals(0, Downloader.downloadFile(url, dir.getPath(), "app.apk"));
            assertTrue(TestFiles.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Downloader.getProgress(url) == 100;
                }
            }));
        } finally {
            server.stop(0);
        }
        assertEquals(0, Downloader.getProgress("http://other/"));
        File out = new File(dir, "app.apk");
        assertArrayEquals(apk, Files.readAllBytes(out.toPath()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, Downloader.installAPK(activity, new File(dir, "none.apk").getPath()));
        assertEquals(0, Downloader.installAPK(activity, out.getPath()));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(out.getPath(), install.getData().getPath());
    }

    @Test
    public void unreachableServerLeavesProgressAtZero() throws Exception {
        String url = "http://127.0.0.1:1/none.apk";
        assertEquals(0, Downloader.downloadFile(url, tmp.getRoot().getPath(), "none.apk"));
        Thread.sleep(300);
        assertEquals(0, Downloader.getProgress(url));
        assertEquals(0, Downloader.getSpeed(url));
    }
}
