/*
 * Checks the P2P play path of MediaProxyServiceStub. The callback records one success or failure
 * line per executeP2pPlay call, and play asserts that exactly one arrives. A success carries an
 * fsp URL with the encoded source URL and token, the 32-character hash, and a loopback URL on port
 * 9906 ending in the playlist name. The cases accept an http .m3u8 and an .mp4 flagged as an ad,
 * and refuse a plain .mp4, an rtsp URL and a loopback host.
 */
package com.lanvezo.ott.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IBinder;

import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.video.p2p.client.P2pHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaProxyServiceStubTest {

    private final List<String> results = new ArrayList<String>();
    private final MediaProxyServiceStub stub = new MediaProxyServiceStub();

    private final ILoadP2PCallBack callback = new ILoadP2PCallBack() {
        public void loadP2PDataSuccess(String fspUrl, String hashId, String localUrl) {
            results.add("ok " + fspUrl + " " + hashId + " " + localUrl);
        }

        public void loadP2PDataFail(String reason, String url) {
            results.add("fail " + reason + " " + url);
        }

        public IBinder asBinder() {
            return null;
        }
    };

    private String play(String url, boolean isAD) {
        results.clear();
        HashMap<String, String> token = new HashMap<String, String>();
        // The value contains a space to show the token being form-encoded as "t+1" in the fsp URL.
        token.put("token", "t 1");
        stub.executeP2pPlay(url, null, false, token, isAD);
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void playsAnM3u8ThroughP2pAndDeletesTheTask() {
        Context ctx = RuntimeEnvironment.getApplication();
        stub.init(ctx);
        stub.registerCallback(callback);
        // The hash is taken for the k=2 URL, yet the k=1 play is expected to carry the same hash,
        // so the query string does not change the hash id.
        String hash = stub.getHashId("http://vod.example/a/index.m3u8?k=2");
        assertEquals(32, hash.length());
        // The url parameter is percent-encoded, so ":" becomes %3A, "/" becomes %2F, "?" becomes
        // %3F and "=" becomes %3D, and the token "t 1" becomes "t+1".
        String fsp = "fsp://" + hash + "/?live=0&url=http%3A%2F%2Fvod.example%2Fa%2Findex.m3u8%3Fk%3D1&token=t+1";
        assertEquals("ok " + fsp + " " + hash + " http://127.0.0.1:9906/" + hash + "/index.m3u8",
                play("http://vod.example/a/index.m3u8?k=1", false));

        P2pHelper helper = P2pHelper.getInstance(ctx);
        // After the play the task is running; deleteTask by hash removes it, so its state then
        // reads as an empty string.
        assertEquals("running", helper.getTaskInfo(fsp, "state"));
        stub.deleteTask(hash);
        assertEquals("", helper.getTaskInfo(fsp, "state"));
    }

    @Test
    public void onlyHttpM3u8AndAdMp4AreSupported() {
        stub.init(RuntimeEnvironment.getApplication());
        stub.registerCallback(callback);
        String unsupported = "fail the playUrl is not supported. ";
        assertEquals(unsupported + "http://vod/movie.mp4", play("http://vod/movie.mp4", false));
        // The .mp4 is accepted only with isAD true; the same extension without the flag fails on
        // the line above.
        assertTrue(play("http://vod/ad.mp4", true).startsWith("ok fsp://"));
        assertEquals(unsupported + "rtsp://vod/a.m3u8", play("rtsp://vod/a.m3u8", false));
        // A loopback host is refused even when the URL is an http .m3u8.
        assertEquals(unsupported + "http://127.0.0.1/a.m3u8", play("http://127.0.0.1/a.m3u8", false));
    }
}
