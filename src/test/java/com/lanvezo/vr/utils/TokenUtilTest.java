package com.lanvezo.vr.utils;

import static org.junit.Assert.*;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenUtilTest {

    @Test
    public void fetchesTheCdnTokenThroughTheProxyAfreshEachCall() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1"); // nothing listens: the request fails
        assertEquals("", TokenUtil.fetchCDNToken());

        BackendServer server = UnityScene.backend();
        try {
            String token = TokenUtil.fetchCDNToken();
            assertNotNull(server.cdnToken("1"));
            assertEquals(server.cdnToken("1"), token);
            BackendServer.Request query = server.requests("/APPService/").get(0);
            assertEquals("appservice.tvportal.example", query.host);
            assertEquals("QueryCDNToken", query.param("action"));
        } finally {
            UnityScene.stop(server);
        }
    }
}
