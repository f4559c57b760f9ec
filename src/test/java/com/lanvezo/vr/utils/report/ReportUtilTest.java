/*
 * Fills a report helper with one playback's data and checks the first-buffer and play-time
 * requests that reach the backend replacement. Each report goes out once however often it is
 * called, until its flag is reset. Requests are sent in the background, so arrived polls the
 * backend's records with idleUntil.
 */
package com.lanvezo.vr.utils.report;

import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.junit.Assert.*;

import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.UnitySceneTest;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    /**
     * The counts must match exactly, so an extra request keeps the condition false.
     */
    private static void arrived(final BackendServer server, final int fbuffer, final int playtm)
            throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests("/vr/fbuffer").size() == fbuffer
                        && server.requests("/vr/playtm").size() == playtm;
            }
        });
    }

    @Test
    public void firstBufferAndPlayTimeReportsGoOutOnceEachUntilReset() throws Exception {
        UnitySceneTest.start();
        BackendServer server = UnitySceneTest.backend();
        try {
            // The flags are static. Setting both to false first lets this test send regardless of
            // earlier tests, as the reset further down also shows.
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
            // Backdating the start by 1200 ms makes the reported delay at least 1200.
            helper.getmFirstBufferReportInfo().setUserFbufferDelay(System.currentTimeMillis() - 1200);
            // Each report is called twice, but only one of each must arrive.
            for (int i = 0; i < 2; i++) {
                ReportUtil.doFirstBufferReport(helper, play);
                ReportUtil.doPlayTimeReport(helper, play);
            }
            arrived(server, 1, 1);

            BackendServer.Request fb = server.requests("/vr/fbuffer").get(0);
            assertEquals("ottdata.media.example", fb.host);
            Map<String, String> p = new LinkedHashMap<String, String>(fb.params);
            // The machine- and time-dependent values are removed and checked by pattern. What
            // remains is compared as one string, in the order the copied params iterate.
            assertTrue(p.remove("mac").matches("[0-9A-F]{12}"));
            long delay = Long.parseLong(p.remove("btm"));
            assertTrue(delay >= 1200 && delay < 60000);
            // rtm carries the same delay as btm.
            assertEquals(String.valueOf(delay), p.remove("rtm"));
            assertTrue(p.remove("nt").matches("-1|1|2") && p.remove("cip") != null);
            assertEquals("{dev=vr_robolectric, ver=0.9.18.2, ih=ab12, svr=10.0.0.8, ok=1, bpos=12, "
                    + "drate=-1, sid=Tencent, ptype=p2p, version=1}", p.toString());
            p = new LinkedHashMap<String, String>(server.requests("/vr/playtm").get(0).params);
            // Only the playback fields are kept, and the rest of the request is ignored.
            p.keySet().retainAll(Arrays.asList("ih", "spos", "epos", "vtm", "pn", "tu", "ptype"));
            // no play start was recorded: the default watch time; then this playback's counters
            assertEquals("{ih=ab12, spos=12, epos=95, vtm=300000, pn=2, tu=1500, ptype=p2p}", p.toString());
            // Sending the play-time report resets the four counters to zero for the next playback.
            assertEquals("0 0 0 0", play.stuckNum + " " + play.pauseNum + " " + play.totalPauseTime
                    + " " + play.totalStuckTime);

            // Resetting only the first-buffer flag sends that report once more, while play-time
            // stays at one request.
            ReportUtil.setFristBufferReport(false);
            ReportUtil.doFirstBufferReport(helper, play);
            arrived(server, 2, 1);
        } finally {
            UnitySceneTest.stop(server);
        }
    }
}
