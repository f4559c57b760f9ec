package com.lanvezo.vrcinema.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.request.LoginRequest;
import com.lanvezo.vrcinema.request.UserInfoRequest;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.fasterxml.jackson.databind.JsonNode;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
        server.addUser("13700000001", "secret1", "refresher");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    private String loggedInToken() {
        LoginRequest login = new LoginRequest(ctx);
        login.setParams("13700000001", "secret1");
        TaskResult r = new TaskResult();
        assertEquals("SUCCESS", TaskUtil.doTaskInBackground(ctx, login, r));
        String token = r.getRootNode().findValue("token").asText();
        TokenUtil.setToken(token);
        return token;
    }

    private final TaskUtil.ITaskListener failOnCall = new TaskUtil.ITaskListener() {
        @Override
        public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
            throw new AssertionError("listener called for a failure");
        }
    };

    @Test
    public void serverErrorCodeAndMessageAreShown() {
        TokenUtil.setToken("no-such-token");
        TaskResult r = new TaskResult();
        String status = TaskUtil.doTaskInBackground(ctx, new UserInfoRequest(ctx), r);
        assertEquals("ERROR", status);
        assertEquals(20036, r.getErrorCode());
        TaskUtil.doTaskPostWithActivity(ctx, status, r, failOnCall);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestFromFinishingActivityIsNoSuccess() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.finish();
        TaskResult r = new TaskResult();
        assertEquals("ERROR", TaskUtil.doTaskInBackground(a, new UserInfoRequest(a), r));
        assertEquals(0, r.getErrorCode());
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestRetried() {
        String old = loggedInToken();
        server.ageToken(old, 3 * 3600 * 1000L);
        TaskResult r = new TaskResult();
        final String[] nick = new String[1];
        String status = TaskUtil.doTaskInBackground(ctx, new UserInfoRequest(ctx), r);
        assertEquals("SUCCESS", status);
        TaskUtil.doTaskPostWithActivity(ctx, status, r, new TaskUtil.ITaskListener() {
            @Override
            public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
                nick[0] = dataNode.findValue("nickname").asText();
            }
        });
        assertEquals("refresher", nick[0]);
        assertNotEquals(old, TokenUtil.getToken());
        assertTrue(server.isTokenValid(TokenUtil.getToken()));
    }

    @Test
    public void failedRefreshGivesRefreshError() {
        server.ageToken(loggedInToken(), 31L * 24 * 3600 * 1000);
        TaskResult r = new TaskResult();
        String status = TaskUtil.doTaskInBackground(ctx, new UserInfoRequest(ctx), r);
        assertEquals("REFRESH_ERROR", status);
        TaskUtil.doTaskPostWithActivity(ctx, status, r, failOnCall);
        assertEquals(ctx.getString(R.string.refresh_token_error), ShadowToast.getTextOfLatestToast());
    }
}
