package com.lanvezo.vr.utils.report;

import static org.junit.Assert.*;

import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.UnityScene;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    private static boolean arrived(final BackendServer server, final int fbuffer, final int playtm)
            throws Exception {
        return UnityScene.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests("/vr/fbuffer").size() == fbuffer
                        && server.requests("/vr/playtm").size() == playtm;
            }
        });
    }

    @Test
    public void firstBufferAndPlayTimeReportsGoOutOnceEachUntilReset() throws Exception {
        UnityScene.start();
        BackendServer server = UnityScene.backend();
        try {
            ReportUtil.setFristBufferReport(false);
            ReportUtil.setPlayTimeReport(false);
            ReportHelper helper = ReportUtil.initFbufferAndPlaytmReport();
            ReportAssistant play = helper.getmReportAssistant();
            play.setInfoHashId("ab12");
            play.setServerIP("10.0.0.8");
            play.setStartPostion(12);
            play.setEndPostion(95);
            play.setPlayerType("p2p");
            play.stuckNum = 2;
            play.totalStuckTime = 1500;
            play.pauseNum = 1;
            helper.getmFirstBufferReportInfo().setUserFbufferDelay(System.currentTimeMillis() - 1200);
            for (int i = 0; i < 2; i++) {
                ReportUtil.doFirstBufferReport(helper, play);
                ReportUtil.doPlayTimeReport(helper, play);
            }
            assertTrue(arrived(server, 1, 1));

            BackendServer.Request fb = server.requests("/vr/fbuffer").get(0);
            assertEquals("ottdata.media.example", fb.host);
            Map<String, String> p = fb.params;
            assertEquals("[dev, mac, ver, nt, ih, svr, ok, bpos, btm, drate, sid, ptype, cip, rtm, version]",
                    p.keySet().toString());
            assertTrue(p.get("mac"), p.get("mac").matches("[0-9A-F]{12}"));
            assertEquals("vr_robolectric 0.9.18.2 ab12 10.0.0.8 1 12 -1 Tencent p2p 1", p.get("dev") + " "
                    + p.get("ver") + " " + p.get("ih") + " " + p.get("svr") + " " + p.get("ok") + " "
                    + p.get("bpos") + " " + p.get("drate") + " " + p.get("sid") + " " + p.get("ptype")
                    + " " + p.get("version"));
            long delay = Long.parseLong(p.get("btm"));
            assertTrue(p.get("btm"), delay >= 1200 && delay < 60000);
            assertEquals(p.get("btm"), p.get("rtm"));

            p = server.requests("/vr/playtm").get(0).params;
            // no play start was recorded: the default watch time; then this playback's counters
            assertEquals("ab12 12 95 300000 2 1500 p2p", p.get("ih") + " " + p.get("spos") + " "
                    + p.get("epos") + " " + p.get("vtm") + " " + p.get("pn") + " " + p.get("tu") + " "
                    + p.get("ptype"));
            assertEquals("0 0 0 0", play.stuckNum + " " + play.pauseNum + " " + play.totalPauseTime
                    + " " + play.totalStuckTime);

            ReportUtil.setFristBufferReport(false);
            ReportUtil.doFirstBufferReport(helper, play);
            assertTrue(arrived(server, 2, 1));
        } finally {
            UnityScene.stop(server);
        }
    }
}
