/*
 * Downloads from a local file server and checks the per-URL progress values, the written bytes and
 * the install intent. Completion is awaited by polling the progress for the exact URL string while
 * the looper idles, not through the return value.
 */
package com.lanvezo.vr.downloader;

import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvezo.vr.utils.UnitySceneTest;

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
    public void downloadsWithProgressThenStartsTheInstall() throws Exception {
        // The 300 KiB of seeded random bytes make any truncated or reordered copy fail the byte
        // comparison.
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        String url = UnitySceneTest.serve(apk) + "/vr.apk";
        File out = new File(tmp.getRoot(), "dl/vr.apk");
        assertEquals(0, Downloader.downloadFile(url, out.getParent(), "vr.apk"));
        progressReaches(url, 100);
        // A URL that was never requested reports progress 0.
        assertEquals(0, Downloader.getProgress("http://other/vr.apk"));
        assertArrayEquals(apk, Files.readAllBytes(out.toPath()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A missing file returns 1. An existing file returns 0 and starts an ACTION_VIEW intent
        // with the APK MIME type and the file's path.
        assertEquals(1, Downloader.installAPK(activity, out.getParent() + "/none.apk"));
        assertEquals(0, Downloader.installAPK(activity, out.getPath()));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(out.getPath(), install.getData().getPath());
    }

    /**
     * idleUntil is given a condition on the exact URL string. The query suffixes used below
     * therefore keep separate progress entries apart.
     */
    private static void progressReaches(final String url, final int progress) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Downloader.getProgress(url) == progress;
            }
        });
    }

    @Test
    public void endsWithoutAContentLengthAndShowsAShortDownloadAsFailed() throws Exception {
        String url = UnitySceneTest.serve(new byte[100]) + "/vr.apk";
        // ?chunked sends no Content-Length, yet progress still reaches 100 when the stream ends.
        Downloader.downloadFile(url + "?chunked", tmp.getRoot().getPath(), "vr.apk");
        progressReaches(url + "?chunked", 100);
        // ?short announces one byte more than it sends. A transfer that ends early must end at -1.
        Downloader.downloadFile(url + "?short", tmp.getRoot().getPath(), "vr.apk");
        progressReaches(url + "?short", -1);
    }
}
