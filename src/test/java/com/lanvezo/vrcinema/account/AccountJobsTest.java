/*
 * Exercises login, registration, password reset and third-party login through their activities
 * against a local BackendServer shared by the class. Each test types into EditTexts, clicks a
 * button, then polls until the activity finishes with RESULT_OK, a toast appears or the server has
 * recorded something. Afterwards it checks what TokenUtil stored and what the server saw.
 * idleUntil, idleUntilFinished and login are static helpers that the other test classes reuse.
 */
package com.lanvezo.vrcinema.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.token.TokenUtil;

import backend.BackendServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs from their screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds. The condition is checked first, so a condition that is already
     * true returns without idling. Otherwise each round fails with "timed out" once the deadline
     * has passed, runs the main looper's pending tasks, then sleeps 20 ms so background threads
     * can post their results.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleUntilFinished(final Activity a) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // Finishing alone is not enough: the screen must also have set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a verify code on the screen and waits until the server has sent it. */
    static String requestCode(Activity a, final String phone, final String type) throws Exception {
        // The phone number is typed before the click because the code request is sent for that
        // number.
        type(a, R.id.etPhoneNumber, phone);
        a.findViewById(R.id.bVerifyCode).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Codes are looked up by phone and type. The tests use "0" for registration and
                // "1" for password reset.
                return server.lastCode(phone, type) != null;
            }
        });
        return server.lastCode(phone, type);
    }

    /**
     * Returns right after the click without waiting. Each caller waits for its own outcome,
     * whether finishing or a toast.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.etPhoneNumber, phone);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.bLogin).performClick();
        return a;
    }

    @Test
    public void phoneLoginStoresTokenAndUser() throws Exception {
        // Each test adds its own phone number, so accounts on the shared server do not collide.
        server.addUser("13900000001", "secret1", "老王");
        idleUntilFinished(login("13900000001", "secret1"));
        assertTrue(server.isTokenValid(TokenUtil.getToken()));
        assertEquals("老王", TokenUtil.getNickName());
        assertEquals("Phone", TokenUtil.getLoginType());
        assertEquals("13900000001", new org.json.JSONObject(TokenUtil.getUserInfo()).getString("cellphone"));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Scans the reports for the one whose user_id matches the stored UUID, then checks
                // its login type. Until that report arrives the result is false and polling
                // continues.
                for (BackendServer.Request r : server.requests("/api/report")) {
                    if (r.param("user_id").equals(TokenUtil.getUUID())) {
                        return "Phone".equals(r.param("login_type"));
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void loginShowsServerErrorAndRejectsMalformedPhone() throws Exception {
        server.addUser("13900000002", "secret2", "n");
        final LoginActivity a = login("13900000002", "wrong22");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(a.isFinishing());

        int sent = server.requests("/api/login").size(); // reports of earlier logins may still arrive
        // A seven-digit number is rejected on the screen itself.
        login("1390000", "secret2");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(sent, server.requests("/api/login").size());
    }

    @Test
    public void registerWithVerifyCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(a, "13900000003", "0");
        type(a, R.id.etVrifyCode, code);
        type(a, R.id.etPassword, "pass_33");
        a.findViewById(R.id.bRegister).performClick();
        idleUntilFinished(a);
        assertTrue(server.isTokenValid(TokenUtil.getToken()));
        assertEquals("13900000003", TokenUtil.getCellPhone());
        // The test expects the generated nickname to end in the number's last four digits, for
        // example 13900000003 gives "0003".
        assertEquals("用户0003", TokenUtil.getNickName());
        assertFalse(TokenUtil.getUUID().isEmpty());

        a.findViewById(R.id.contract_link1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The agreement page's WebView is the first child of the activity's content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/ServicesAgreement.html"));
    }

    @Test
    public void resetPasswordThenLoginWithIt() throws Exception {
        server.addUser("13900000004", "oldpass", "n4");
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(a, R.id.etVrifyCode, requestCode(a, "13900000004", "1"));
        type(a, R.id.etPassword, "newpass");
        a.findViewById(R.id.bConfirm).performClick();
        idleUntilFinished(a);
        // Logging in with the new password shows that the reset reached the server.
        idleUntilFinished(login("13900000004", "newpass"));

        // A full create-to-destroy cycle. The static context must then be null.
        Robolectric.buildActivity(PasswordActivity.class).setup().destroy();
        assertNull(ReflectionHelpers.getStaticField(PasswordActivity.class, "mContext")); // not kept
    }

    @Test
    public void wechatLoginThroughShareSdk() throws Exception {
        String before = TokenUtil.getToken();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.wechat_login).performClick();
        idleUntilFinished(a);
        // The stored token must change, which shows that a new login happened.
        assertNotEquals(before, TokenUtil.getToken());
        assertEquals("Wechat", TokenUtil.getLoginType());
        assertEquals("微信测试用户", TokenUtil.getNickName());
        // Index 0 is the first third-party login this class's server received, sent with type
        // "weixin".
        assertEquals("weixin", server.requests("/api/login/third").get(0).param("type"));
    }
}
