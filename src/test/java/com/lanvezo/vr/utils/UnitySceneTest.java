/*
 * Runs the Unity-facing helpers as the scene calls them. It also shares static helpers: start
 * resets the global context, backend starts the backend replacement and routes plain HTTP to it as
 * a proxy, and serve runs a file server. The tests cover context, memory, orientation, the volume
 * scan into the video JSON and cache file, the CDN token fetch, and speech listening. Results are
 * mostly read back from Robolectric log items by tag. Background work is awaited with idleUntil.
 */
package com.lanvezo.vr.utils;

import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import backend.BackendServer;

import com.EasyMovieTexture.EasyMovieTexture;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The plug-in classes called as the Unity scene calls them; its static
 * helpers start them that way and give the local servers the other tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySceneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Global keeps the process's first context: the last test's application is dropped first. */
    public static Activity start() throws Exception {
        Field context = Global.class.getDeclaredField("CONTEXT");
        context.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        context.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the value that later shows up as EasyMovieTexture.mProxyType,
        // checked as 1 in the first test.
        Global.setContext(activity, 0, Constants.START_BY_USER, 1);
        return activity;
    }

    /** The backend replacement on a free port, with the JVM proxy setting pointing at it. */
    public static BackendServer backend() throws Exception {
        // Binding port 0 makes the system pick a free port. The probe socket is closed so that the
        // server can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        BackendServer server = new BackendServer(free.getLocalPort());
        free.close();
        server.start();
        // These standard properties send plain HttpURLConnection requests for any host to this
        // server. This is why the tests can check the Host each request named.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stop(BackendServer server) {
        server.stop();
        // Clearing both properties restores direct connections for later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A file server giving body at every path (?chunked: no length, ?short: a byte short); returns its base URL. */
    public static String serve(final byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // String.valueOf turns a missing query into "null", so the equals checks below
                // never meet a null.
                String q = String.valueOf(ex.getRequestURI().getQuery());
                // With HttpServer, a length of 0 means chunked encoding with no Content-Length.
                // For a 100-byte body, ?short announces 101 and sends 100.
                ex.sendResponseHeaders(200, q.equals("chunked") ? 0 : body.length + (q.equals("short") ? 1 : 0));
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        // The actual port is read back from the server, because it was bound to port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void contextScreenBootstrapMemoryAndOrientation() throws Exception {
        Activity activity = start();
        Context context = Global.getContext();
        Global.setContext(activity, 0, 3, 9); // later calls change nothing
        assertEquals(1, EasyMovieTexture.mProxyType);
        assertEquals(Constants.START_BY_USER, Global.mStartType);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB, which getMemorySize reports as 3072.
        mi.totalMem = 3L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        Global.setScreenParameter(1920, 1080); // handed on to PlayReport's native bootstrap report
        assertEquals(3072, Global.getMemorySize());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlayReport");
        // The memory value and the screen size set just above appear in the bootstrap log line.
        // The disk figures depend on the machine, so only digits are required there.
        assertTrue(logs.get(logs.size() - 1).msg.matches("onBootstrap:type=1realMemory=3072"
                + "wholeDiskCapacity=\\d+freeDiskCapacity=\\d+screenRes=1920×1080"));

        assertFalse(Global.isLandscape());
        // The "+land" qualifier switches the configuration to landscape, which isLandscape reads.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(Global.isLandscape());

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        assertEquals(2, Global.Landscape()); // no reading yet
        feed(sm, 9.8f, 0f);  // lying on its left side: roll -90°
        assertEquals(1, Global.Landscape());
        feed(sm, -9.8f, 0f); // on its right side: roll +90°
        assertEquals(3, Global.Landscape());
        feed(sm, 0f, 9.8f);  // flat: neither range, the last answer stays
        assertEquals(3, Global.Landscape());
        Global.stopAcceler();
    }

    /**
     * Each call sends one fixed magnetic reading, then an accelerometer reading with gravity on x
     * or z and 0 on y, so only the roll differs between calls.
     */
    private static void feed(SensorManager sm, float gx, float gz) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0f, 20f, -40f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {gx, 0f, gz}).build());
    }

    /**
     * The file is made at the given size without writing data, creating parent directories as
     * needed. The scan tests depend only on name and size.
     */
    private void file(String name, long size) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
    }

    @Test
    public void scansTheVolumesIntoVideosJsonWithThumbnailsAndACacheFile() throws Exception {
        start();
        Context context = Global.getContext();
        // Only 4 MiB and 3 MiB + 1 are expected in the cache, while exactly 3 MiB and .txt are
        // left out. b.MKV shows that the extension match ignores case.
        file("a.mp4", 4 << 20);
        file("movies/b.MKV", (3 << 20) + 1);
        file("small.mp4", 3 << 20);
        file("notes.txt", 4 << 20);
        // The temp folder is registered as a mounted storage volume so that the scan finds it.
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", tmp.getRoot(), "SD卡",
                        UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).build());

        MediaUtil.scanVideoDir("/unused", "mp4&mkv");
        final File cache = new File(context.getFilesDir(), "cacheInfo.ini");
        // The scan runs in the background. A non-empty cache file marks its results as written.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cache.length() > 0;
            }
        });

        String json = MediaUtil.getVideos();
        List<String> lines = Files.readAllLines(cache.toPath()); // video, thumbnail, video, ...
        assertEquals(4, lines.size());
        for (int i = 0; i < 4; i += 2) {
            String video = lines.get(i), pic = lines.get(i + 1);
            // Each thumbnail must be a non-empty file under the app's cacheImage directory, and
            // its JSON entry must use that same path.
            assertTrue(pic.startsWith(context.getFilesDir() + "/cacheImage/") && new File(pic).length() > 0);
            assertTrue(json, json.contains("\"code\":\"" + video + "\",\"type\":\"2D\",\"playUrl\":\"file://"
                    + video + "\",\"horizontalPic\":\"" + pic + "\""));
        }
        assertTrue(json, json.contains("\"name\":\"a.mp4\"") && json.contains("\"name\":\"b.MKV\""));

        // This waits until every "begin" log has its "end", so that the first scan has finished
        // before the per-volume count is taken.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scanLogs("scanVideo end") == scanLogs("scanVideo begin");
            }
        });
        final int volumes = scanLogs("scanVideo begin");
        MediaUtil.scanVideoDir("/unused", "mp4&mkv"); // a second scan in the same process
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scanLogs("scanVideo end") == 2 * volumes;
            }
        });
        // After a repeat scan, the JSON is unchanged, with no entry added twice.
        assertEquals(json, MediaUtil.getVideos()); // each video still once

        for (int i = 0; i < 10; i++) {
            file("more/c" + i + ".mp4", 4 << 20);
        }
        MediaUtil.scanVideoDir("/unused", "mp4&mkv"); // read while the scan adds
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String videos = "";
                // Reading 1000 times in a row overlaps reads with the scan's additions. 13 pieces
                // means 12 names: a, b and c0 to c9.
                for (int i = 0; i < 1000; i++) {
                    videos = MediaUtil.getVideos();
                }
                return videos.split("\"name\"").length == 13;
            }
        });
    }

    private static int scanLogs(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaThumbnail")) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fetchesTheCdnTokenThroughTheProxyAfreshEachCall() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 1 refuses the connection, and the fetch returns an empty string instead of
        // throwing.
        System.setProperty("http.proxyPort", "1"); // nothing listens: the request fails
        assertEquals("", TokenUtil.fetchCDNToken());

        BackendServer server = backend();
        try {
            String token = TokenUtil.fetchCDNToken();
            // The returned token equals the one the backend issued. Since the failure just before
            // did not stick, each call fetches again.
            assertNotNull(server.cdnToken("1"));
            assertEquals(server.cdnToken("1"), token);
            BackendServer.Request query = server.requests("/APPService/").get(0);
            // Through the proxy, the request still names the original host, which the backend
            // records.
            assertEquals("appservice.tvportal.example", query.host);
            assertEquals("QueryCDNToken", query.param("action"));
        } finally {
            stop(server);
        }
    }

    @Test
    public void startsAndStopsListening() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFlyManager iat = IFlyManager.getInstance(activity);
        // Idling after each step lets the callbacks posted to the main looper run, so the log
        // keeps the order of the recognizer's events.
        ShadowLooper.idleMainLooper();
        iat.setParam();
        iat.startListening();
        ShadowLooper.idleMainLooper();
        iat.stop();
        ShadowLooper.idleMainLooper();
        List<String> said = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IFlyManager")) {
            said.add(item.msg);
        }
        // The two last log lines are the same empty result, whose word list is empty.
        String empty = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";
        assertEquals(Arrays.asList("SpeechRecognizer init() code = 0", "开始", "开始说话",
                "当前正在说话，音量大小：0", "返回音频数据：0", "停止", "结束说话", empty, empty), said);
    }
}
