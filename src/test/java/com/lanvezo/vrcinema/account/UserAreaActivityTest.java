/*
 * Tests the user area screen against a local BackendServer: the user's name and VIP state, the
 * product list, purchases through PayTypeDialog, and logout. One account, with a VIP period
 * running from a day ago to thirty days ahead, is created when the server starts. Each test first
 * logs in through the login screen with AccountJobsTest's helpers and then opens the screen.
 * Purchase tests wait for the payment toast and inspect the orders the server recorded. Two tests
 * age the session token on the server to drive the failure paths.
 */
package com.lanvezo.vrcinema.account;

import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.dialog.PayTypeDialog;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.wxapi.WXPayEntryActivity;

import backend.BackendServer;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user area against the backend replacement, with the billing stand-ins answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UserAreaActivityTest {

    private static final String PHONE = "13900000041";
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
        server.addUser(PHONE, "secret41", "小明");
        // 86,400,000 ms is one day. The VIP period runs from one day ago to 30 days (2,592,000,000
        // ms) ahead, so it is active during the tests and the screen offers a renewal.
        long now = System.currentTimeMillis();
        server.setVip(PHONE, now - 86400000L, now + 30 * 86400000L);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void waitToast(final String text) throws Exception {
        // Waits for the latest toast to equal the text exactly; an earlier toast with that text
        // does not count.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs in on the login screen, opens the user area and waits for the products. */
    private static UserAreaActivity open() throws Exception {
        AccountJobsTest.idleUntilFinished(AccountJobsTest.login(PHONE, "secret41"));
        final UserAreaActivity a = Robolectric.buildActivity(UserAreaActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // "¥ 1" matches the third product's price of 128 once the products have loaded.
                // Finishing also ends the wait, so a screen that closes on failure does not poll
                // until the timeout.
                return a.isFinishing() || text(a.findViewById(R.id.buy_button3)).startsWith("¥ 1");
            }
        });
        return a;
    }

    private static void buy(UserAreaActivity a, int button, int payType) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Each buy button must first open the pay-type dialog; the pay-type id is clicked inside
        // it.
        assertTrue(d instanceof PayTypeDialog && d.isShowing());
        d.findViewById(payType).performClick();
    }

    @Test
    public void showsUserVipEndDateAndServerProducts() throws Exception {
        UserAreaActivity a = open();
        assertEquals("小明", text(a.findViewById(R.id.user_name)));
        assertEquals("续费VIP", text(a.findViewById(R.id.vip_info)));
        assertTrue(text(a.findViewById(R.id.vip_desc)).startsWith("会员有效期\n到期时间："));
        ViewGroup p1 = (ViewGroup) a.findViewById(R.id.product1);
        assertEquals(View.VISIBLE, p1.getVisibility());
        assertEquals("VIP会员", text(p1.getChildAt(0)));
        assertEquals("1个月", text(p1.getChildAt(1)));
        assertEquals("¥ 15", text(a.findViewById(R.id.buy_button1)));
        assertEquals("¥ 128", text(a.findViewById(R.id.buy_button3)));
    }

    @Test
    public void closedWhileUserInfoLoadsThenReopenedLoadsIt() throws Exception {
        AccountJobsTest.idleUntilFinished(AccountJobsTest.login(PHONE, "secret41"));
        // Only create() is run, so the screen goes no further than creation.
        ActivityController<UserAreaActivity> c = Robolectric.buildActivity(UserAreaActivity.class).create();
        ((Thread) ReflectionHelpers.getField(c.get(), "thrdRefreshUserInfo")).join();
        while (!"开始获取用户信息".equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the request has started; its result stays queued
        }
        // Destroys the screen while that result is still queued. Reopening afterwards must still
        // load the name normally.
        c.destroy();
        assertEquals("小明", text(open().findViewById(R.id.user_name)));
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        UserAreaActivity a = open();
        buy(a, R.id.buy_button2, R.id.pay_alipay);
        waitToast("支付取消");
        // Reads the newest order on the server. Button 2 maps to product "vip_3m", and the alipay
        // choice is sent as pay type "1".
        Map<String, Object> order = server.orders().get(server.orders().size() - 1);
        assertEquals("vip_3m", order.get("product_id"));
        assertEquals("1", order.get("pay_type"));
    }

    @Test
    public void wechatGoesThroughEntryActivityAndBroadcast() throws Exception {
        final UserAreaActivity a = open();
        buy(a, R.id.buy_button1, R.id.pay_wechat);
        // The pay flow starts its next activity asynchronously.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building the entry activity from that intent makes it finish at once. The cancel toast
        // then has to reach the user area.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertTrue(entry.isFinishing());
        waitToast("支付取消");
    }

    @Test
    public void logoutClearsLocalLoginAndCloses() throws Exception {
        UserAreaActivity a = open();
        final String token = TokenUtil.getToken();
        a.findViewById(R.id.logout).performClick();
        // Logout closes the screen and clears the UUID synchronously.
        assertTrue(a.isFinishing());
        assertEquals("", TokenUtil.getUUID());
        // The token is invalidated on the server asynchronously, so that part is polled.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.isTokenValid(token);
            }
        });
        waitToast("注销成功");
    }

    @Test
    public void notLoggedInClosesWithHint() {
        UserAreaActivity a = Robolectric.buildActivity(UserAreaActivity.class).setup().get();
        // Without a login, the screen shows the hint and finishes during setup.
        assertEquals("您的用户token失效或者未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedOrderLeavesBuyingPossible() throws Exception {
        UserAreaActivity a = open();
        // 1000 * 86,400,000 = 86,400,000,000 ms, a thousand days. It only fits in a long, hence
        // the L suffix. Aging the token by that much makes the server treat it as expired.
        server.ageToken(TokenUtil.getToken(), 1000L * 86400000L);
        buy(a, R.id.buy_button1, R.id.pay_alipay);
        // The first purchase fails while refreshing the token, but the buy buttons still work.
        waitToast(a.getString(R.string.refresh_token_error));
        buy(a, R.id.buy_button1, R.id.pay_alipay);
        waitToast("登录已失效，请重新登录"); // the failed refresh spent the token; this order ends here, not in the next test
    }

    @Test
    public void userInfoFailureClosesTheScreen() throws Exception {
        AccountJobsTest.idleUntilFinished(AccountJobsTest.login(PHONE, "secret41"));
        // The token is aged before the screen opens, so its user-info request fails and the screen
        // closes.
        server.ageToken(TokenUtil.getToken(), 1000L * 86400000L);
        final UserAreaActivity a = Robolectric.buildActivity(UserAreaActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
    }
}
