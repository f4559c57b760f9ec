package com.lanvezo.vr.utils;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IFlyManagerTest {

    @Test
    public void startsAndStopsListening() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFlyManager iat = IFlyManager.getInstance(activity);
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
        String empty = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";
        assertEquals(Arrays.asList("SpeechRecognizer init() code = 0", "开始", "开始说话",
                "当前正在说话，音量大小：0", "返回音频数据：0", "停止", "结束说话", empty, empty), said);
    }
}
