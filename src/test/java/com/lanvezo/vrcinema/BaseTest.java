/*
 * Checks app-level helpers: a resource string, token and nickname state after local logout,
 * parameter sorting for signing, PostParam bodies in JSON, raw and name-value modes, and the
 * mobile number and password rules.
 */
package com.lanvezo.vrcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvezo.vrcinema.http.PostParam;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.StringTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void resourcesAndLoginStateLiveInTheApp() {
        assertEquals("VR影院", MyApplication.getContext().getString(R.string.app_name));
        TokenUtil.setToken("t1");
        TokenUtil.setNickName("nick");
        // Local logout clears the nickname but keeps the token.
        TokenUtil.setLocalLogout();
        assertEquals("t1", TokenUtil.getToken());
        assertTrue(StringTool.isEmpty(TokenUtil.getNickName()));
    }

    @Test
    public void sortContentParamsSortsAndDropsEmptyValues() {
        // Pairs are sorted by key and empty values dropped: "b=2&c=&a=1" becomes "a=1&b=2". If
        // every value is empty, the result is "".
        assertEquals("a=1&b=2", TokenUtil.sortContentParams("b=2&c=&a=1"));
        assertEquals("", TokenUtil.sortContentParams("c="));
    }

    @Test
    public void postParamBodies() {
        PostParam p = new PostParam(PostParam.POST_FLAG_JSON);
        p.setParam("a", "x\"y");
        // Setting the same key again replaces the value, so one pair remains and the quoted value
        // never reaches the JSON.
        p.setParam("a", "z");
        assertEquals("{\"a\":\"z\"}", p.toJsonString());
        assertEquals(1, p.toNameValuePair().length);
        PostParam raw = new PostParam(PostParam.POST_FLAG_RAW);
        raw.setParam(PostParam.RAW, "body");
        assertEquals("body", raw.toRawString());
        // A name-value body with no params gives null, not an empty array.
        assertEquals(null, new PostParam(PostParam.POST_FLAG_NVP).toNameValuePair());
    }

    @Test
    public void mobileAndPasswordRules() {
        // Eleven digits starting with 1 pass. Ten digits, or a leading 2, fail.
        assertTrue(StringTool.isMobileNO("13812345678"));
        assertFalse(StringTool.isMobileNO("1381234567"));
        assertFalse(StringTool.isMobileNO("23812345678"));
        // Six letters and digits pass, and three characters fail.
        assertTrue(StringTool.isPwd("abc123"));
        assertFalse(StringTool.isPwd("abc"));
    }
}
