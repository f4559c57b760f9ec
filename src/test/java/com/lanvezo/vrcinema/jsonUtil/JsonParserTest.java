package com.lanvezo.vrcinema.jsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvezo.vrcinema.model.MenuInfo;
import com.lanvezo.vrcinema.model.QRCodeInfo;
import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Before
    public void freshMenus() {
        ReflectionHelpers.setStaticField(TouchMenuInfoSingleton.class, "instance", null);
    }

    @Test
    public void qrRecordNeedsCodeZeroAndAPlayUrl() {
        QRCodeInfo info = JsonParser.parseQRCodeInfo("{\"code\":0,\"data\":{\"video_code\":\"m1\","
                + "\"video_type\":\"3d\",\"video_url\":\"http://v/1.mp4\",\"video_name\":\"海\",\"episode_num\":2}}");
        assertEquals("m1", info.getVideoCode());
        assertEquals("3d", info.getVideoType());
        assertEquals("http://v/1.mp4", info.getVideoURL());
        assertEquals("海", info.getVideoName());
        assertEquals(2, info.getEpisodeNum());
        info = JsonParser.parseQRCodeInfo("{\"code\":0,\"data\":{\"video_url\":\"u\"}}");
        assertEquals("", info.getVideoName());
        assertEquals(0, info.getEpisodeNum());

        String[] bad = {null, "", "<html>", "[1]", "{\"data\":{\"video_url\":\"u\"}}",
                "{\"code\":20001,\"data\":{\"video_url\":\"u\"}}", "{\"code\":0,\"data\":null}",
                "{\"code\":0,\"data\":{\"video_code\":\"m1\",\"video_url\":\"\"}}"};
        for (String json : bad) {
            assertNull(json, JsonParser.parseQRCodeInfo(json));
        }
    }

    @Test
    public void loadedMenusReplaceDefaultsAndSkipNamelessEntries() {
        TouchMenuInfoSingleton menus = TouchMenuInfoSingleton.getInstance();
        JsonParser.parseTouchMenus("{\"code\":0,\"data\":[{\"id\":7,\"name\":\"Bug反馈\",\"url\":\"http://b\","
                + "\"type\":\"open_web\",\"related_id\":3},{\"url\":\"http://x\"},3,{\"name\":\"帮助\"}]}");
        assertEquals(2, menus.getItemsCount());
        MenuInfo bug = menus.getMenuInfo(0);
        assertEquals("Bug反馈", bug.getName());
        assertEquals("open_web", bug.getType());
        assertEquals(7, bug.getId());
        assertEquals(3, bug.getRelatedID());
        assertEquals("open_native", menus.getMenuInfo(1).getType());
        assertEquals("", menus.getMenuInfo(1).getUrl());
    }

    @Test
    public void badMenuAnswersKeepTheDefaults() {
        TouchMenuInfoSingleton menus = TouchMenuInfoSingleton.getInstance();
        String[] bad = {null, "oops", "{\"code\":1,\"data\":[{\"name\":\"x\"}]}", "{\"code\":0,\"data\":{}}",
                "{\"code\":0,\"data\":[]}"};
        for (String json : bad) {
            JsonParser.parseTouchMenus(json);
        }
        assertEquals(5, menus.getItemsCount());
        assertEquals("使用帮助", menus.getMenuInfo(0).getName());
    }
}
