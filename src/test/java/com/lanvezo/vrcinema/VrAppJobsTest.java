/*
 * Drives the VR app's activities under Robolectric against a local BackendServer. It checks both
 * what the screens show and which requests reach the server. The server is started once for the
 * whole class and shared by every test, so request counts add up across tests and tests that count
 * reports first record a starting count. Before each test, singletons and static flags are reset
 * so that no test sees state another test left behind. Background work is awaited by polling a
 * condition with idleUntil. Web-page tests take the JSInteraction object registered under
 * "Android" on the WebView and call it directly, then read the javascript callback the page
 * received.
 */
package com.lanvezo.vrcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.unity.GoogleUnityActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.lanvezo.vrcinema.account.LoginActivity;
import com.lanvezo.vrcinema.account.RegisterActivity;
import com.lanvezo.vrcinema.dialog.CustomDialog;
import com.lanvezo.vrcinema.model.CurrentMovieInfo;
import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;
import com.lanvezo.vrcinema.share.ShareDialog;
import com.lanvezo.vrcinema.token.DeviceUtil;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.GoogleUnityActivityHelper;
import com.lanvezo.vrcinema.util.JSInteraction;
import com.lanvezo.vrcinema.util.SharedData;

import backend.BackendServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The VR app's screens: launcher, settings, QR-code movie, web page with JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class VrAppJobsTest {

    /**
     * Base address of the local server's API: loopback, the server's default port and its API
     * path. Tests append endpoints such as "qrcode?id=m1001", so the screens' requests reach this
     * server.
     */
    private static final String API = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + BackendServer.API;
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class. Every test's requests land in the same request log.
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshState() {
        // Nulls the static "instance" fields of both singletons, so each test starts from whatever
        // the next access builds rather than from an earlier test's menus or stored values.
        ReflectionHelpers.setStaticField(SharedData.class, "instance", null);
        ReflectionHelpers.setStaticField(TouchMenuInfoSingleton.class, "instance", null);
        // Single tests set these static flags to trigger the rating prompt or the bug page.
        // Clearing them here confines that effect to those tests.
        MySettingActivity.FirstStart = false;
        MainActivity.showBugView = false;
    }

    /**
     * n is an absolute count of report requests, not an increment, so callers pass "before + k".
     * The check uses >= because other reports may arrive alongside the ones awaited.
     */
    static void idleUntilReports(final int n) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(BackendServer.API + "report").size() >= n;
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The JSON argument of the last "javascript:cb(...)" call the page received. */
    static JSONObject callbackArg(WebView web, String cb) throws Exception {
        // Expects a URL of the form javascript:cb("...json...").
        String call = shadowOf(web).getLastLoadedUrl();
        // The loaded URL doubles as the failure message, so a mismatch shows what the page
        // actually got.
        assertTrue(call, call.startsWith("javascript:" + cb + "("));
        // Drops the "javascript:cb(" prefix and the final ")". For javascript:onUser("{\"a\":1}")
        // this leaves the quoted literal "{\"a\":1}". nextValue unquotes it to the string {"a":1},
        // which is then parsed as an object, so the argument must be a JSON string holding JSON.
        String quoted = call.substring(("javascript:" + cb + "(").length(), call.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    static MySettingActivity settings() {
        // setup() runs the activity through create, start and resume.
        MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // Runs the tasks posted during startup so assertions see the finished screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void launcherSyncsDeviceIdAndLoadsTouchMenusFromTheServer() throws Exception {
        // A stored token gives the launcher something to refresh; the test later expects exactly
        // one refresh request.
        TokenUtil.setToken("token-1");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(DeviceUtil.getDeviceId());
        final TouchMenuInfoSingleton menus = TouchMenuInfoSingleton.getInstance();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return menus.getMenuInfo(0).getId() > 0; // the built-in entries have no id
            }
        });
        // Once the server's answer has replaced the built-in entries, six entries are expected,
        // and entry 3 carries the server's name and URL.
        assertEquals(6, menus.getItemsCount());
        assertEquals("Bug反馈", menus.getMenuInfo(3).getName());
        assertEquals("http://app-help.example/bug.html", menus.getMenuInfo(3).getUrl());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly one refresh. A second request makes the condition permanently
                // false, so idleUntil fails with "timed out".
                return server.requests(BackendServer.API + "token/refresh").size() == 1;
            }
        });
    }

    @Test
    public void settingsHeaderShowsLoginStateAndLogoutAsksFirst() {
        MySettingActivity a = settings();
        // With no token stored, the header shows the not-logged-in text.
        assertEquals("尚未登录", text(a, R.id.user_status));

        TokenUtil.setUUID("uuid-1");
        TokenUtil.setToken("token-1");
        TokenUtil.setNickName("小明");
        // A new settings screen is built because the header reads the login state when the screen
        // starts.
        a = settings();
        assertEquals("小明", text(a, R.id.user_status));
        a.findViewById(R.id.user_login).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomDialog && confirm.isShowing());
        // The UUID is still set while the confirm dialog is open, so the first click only asks and
        // does not log out.
        assertEquals("uuid-1", TokenUtil.getUUID());
        confirm.findViewById(R.id.dialog_positive).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("尚未登录", text(a, R.id.user_status));
        // Confirming clears the header and leaves an empty UUID.
        assertEquals("", TokenUtil.getUUID());

        // Once logged out, the same button opens LoginActivity instead of the dialog.
        a.findViewById(R.id.user_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingPromptOnTheThirdStartAndIgnoreCounts() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences rec = RuntimeEnvironment.getApplication().getSharedPreferences("START_RECORDS", 0);
        // 8 * 24 * 3600 * 1000 = 691,200,000 ms, which is eight days. The L suffix keeps the
        // product in long arithmetic.
        long weekAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        // Seeds one earlier start dated eight days back.
        rec.edit().putInt("START_TIMES", 1).putLong("LAST_START_TIME", weekAgo).commit();
        MySettingActivity.FirstStart = true;
        settings();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // This start raises the count from 1 to 2 without showing a dialog.
        assertEquals(2, rec.getInt("START_TIMES", 0));

        // Re-dates the last start to eight days back, so the third start again sees that gap
        // rather than the time stored by the second start.
        rec.edit().putLong("LAST_START_TIME", weekAgo).commit();
        MySettingActivity.FirstStart = true;
        settings();
        // On the third start the rating prompt appears.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getWindow().findViewById(R.id.ignore_Btn).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(3, rec.getInt("START_TIMES", 0));
        // These are the counters the test expects after a single ignore click.
        assertEquals(4, rec.getInt("IGNORE_TIMES", 0));
    }

    @Test
    public void bugAndHelpViewsOpenTheirPages() {
        MainActivity.showBugView = true;
        MySettingActivity a = settings();
        // The settings screen consumes the flag and sets it back to false.
        assertFalse(MainActivity.showBugView);
        WebView web = (WebView) a.findViewById(R.id.setting_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The bug-feedback survey page is loaded into the settings WebView.
        assertEquals("https://www.sojump.hk/jq/10541628.aspx", shadowOf(web).getLastLoadedUrl());

        // The redirect button hides the WebView. The help entry then shows the help panel and
        // reuses the same WebView for the help page.
        a.findViewById(R.id.redirect_btn).performClick();
        assertEquals(View.GONE, web.getVisibility());
        a.findViewById(R.id.setting_help).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mysetting_help).getVisibility());
        assertEquals("http://app-help.example/help.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scanAsksForTheCameraThenReportsAndOpensTheMovie() throws Exception {
        // Reports from earlier tests remain in the shared server, so only the ones after this
        // count are checked.
        int before = server.requests(BackendServer.API + "report").size();
        MySettingActivity a = settings();
        a.findViewById(R.id.setting_scan).performClick();
        // Request code 2 is the one answered below. Granting CAMERA leads to the scanner being
        // started for a result.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        String url = API + "qrcode?id=m1001";
        // Simulates the scanner's answer. "qr_code" holds two values separated by ';', and
        // "data_return" holds the movie URL.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("qr_code", "m1001;二维码").putExtra("data_return", url));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("extra_data"));
        assertEquals("normal", next.getStringExtra("start_mode"));
        // The scan produces two reports. In order, the first carries the part before ';'
        // ("m1001"), and the second carries the part after it with status "qr".
        idleUntilReports(before + 2);
        List<BackendServer.Request> reports = server.requests(BackendServer.API + "report");
        assertEquals("m1001", reports.get(before).param("code"));
        assertEquals("二维码", reports.get(before + 1).param("code"));
        assertEquals("qr", reports.get(before + 1).param("status"));
    }

    private QRCodeActivity qrCode(String id) throws Exception {
        // The movie id goes into the query of a local server URL, and the start mode is "cinema".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("extra_data", API + "qrcode?id=" + id).putExtra("start_mode", "cinema");
        return Robolectric.buildActivity(QRCodeActivity.class, i).setup().get();
    }

    @Test
    public void qrCodeMovieIsFetchedStoredAndPlayedInVr() throws Exception {
        final QRCodeActivity a = qrCode("m2002");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing marks the point where the movie has been fetched and the VR activity
                // started.
                return a.isFinishing();
            }
        });
        CurrentMovieInfo movie = CurrentMovieInfo.getInstance();
        assertEquals("m2002", movie.getVideoCode());
        assertEquals("vr3d", movie.getVideoType());
        assertEquals("http://cdn.vr.example/m2002/ep3.m3u8", movie.getVideoURL());
        assertEquals("星际旅途 第3集", movie.getVideoName());
        assertTrue(movie.checkIfEpisode() && movie.getScanFlag());
        // The start mode from the intent is passed on through GoogleUnityActivityHelper's static
        // field.
        assertEquals("cinema", GoogleUnityActivityHelper.StartMode);
        assertEquals(GoogleUnityActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownQrCodeShowsNoMovieAndReportsFormatError() throws Exception {
        int before = server.requests(BackendServer.API + "report").size();
        QRCodeActivity a = qrCode("nothing");
        // An unknown id produces one report.
        idleUntilReports(before + 1);
        assertEquals("没有相关影片信息", ShadowToast.getTextOfLatestToast());
        // The screen stays open with its progress bar hidden, so the user sees only the toast.
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.qrcode_progressbar).getVisibility());
        List<BackendServer.Request> reports = server.requests(BackendServer.API + "report");
        assertEquals("formaterror", reports.get(before).param("status"));
    }

    private CustomWebViewActivity page() {
        // Stores the user info JSON and login type that the bridge returns to the page.
        TokenUtil.setUserInfo("{\"nickname\":\"小明\",\"cellphone\":\"13800000000\"}");
        TokenUtil.setLoginType("Phone");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomWebViewActivity.class)
                .putExtra("urlTag", "about:blank");
        return Robolectric.buildActivity(CustomWebViewActivity.class, i).setup().get();
    }

    @Test
    public void pageGetsUserInfoAndOpensLoginAndRegister() throws Exception {
        CustomWebViewActivity a = page();
        WebView web = (WebView) a.findViewById(R.id.webview);
        JSInteraction js = (JSInteraction) shadowOf(web).getJavascriptInterface("Android");
        // The request JSON names the callback. The answer comes back wrapped under "response".
        js.getUserInfo("{\"callback\":\"onUser\"}");
        JSONObject response = callbackArg(web, "onUser").getJSONObject("response");
        assertEquals("小明", response.getJSONObject("userInfo").getString("nickname"));
        assertEquals("Phone", response.getString("loginType"));

        js.openLoginActivity();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result and flagged as opened from the web view.
        assertTrue(login.intent.getBooleanExtra("fromWebView", false));
        js.openRegisterActivity();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shareResultReachesThePageCallbackLoggedInAndOut() throws Exception {
        CustomWebViewActivity a = page();
        WebView web = (WebView) a.findViewById(R.id.webview);
        JSONObject response = share(web, "onShare").getJSONObject("response");
        assertEquals("ok", response.getString("result"));
        assertEquals("Wechat", response.getString("platform"));
        assertEquals("小明", response.getJSONObject("userinfo").getString("nickname"));
        // The callback also echoes the original request under "request", here the shared title.
        assertEquals("深海探险", callbackArg(web, "onShare").getJSONObject("request").getString("title"));

        SharedData.getInstance().set("USER_INFO", ""); // logged out
        response = share(web, "onShareLoggedOut").getJSONObject("response");
        assertEquals("ok", response.getString("result"));
        // When logged out, the share result still succeeds but carries no "userinfo" key.
        assertFalse(response.has("userinfo"));
    }

    private static JSONObject share(final WebView web, final String callback) throws Exception {
        JSInteraction js = (JSInteraction) shadowOf(web).getJavascriptInterface("Android");
        // Share request with title, text, an empty image URL, a page URL and the callback to
        // report to.
        js.doShare("{\"title\":\"深海探险\",\"txt\":\"一起看\",\"imgUrl\":\"\",\"url\":\"http://h5.example/m1001\","
                + "\"callback\":\"" + callback + "\"}");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ShareDialog && picker.isShowing());
        GridView grid = (GridView) picker.findViewById(R.id.share_grid);
        // Picks grid position 3, the fourth item. The first share test asserts that this item's
        // platform is "Wechat".
        grid.performItemClick(null, 3, 3);
        assertFalse(picker.isShowing());
        // The share result reaches the page asynchronously, so the helper waits until the last
        // loaded URL is that callback.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:" + callback + "(");
            }
        });
        return callbackArg(web, callback);
    }
}
