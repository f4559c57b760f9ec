/*
 * Stand-in for the P2P kernel SDK's task-info store (com.obrilor.video.p2p, not served by any
 * registry): the kernel stand-in FSP2P writes a task's figures here when it is queried; an entry
 * is fresh for one second.
 */
package com.obrilor.video.p2p;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TaskInfoManager {

    private static final long FRESH_MS = 1000;
    private static final Map<String, Map<String, String>> sInfos = new HashMap<String, Map<String, String>>();
    private static final Map<String, Long> sTimes = new HashMap<String, Long>();

    static synchronized void put(String fspUrl, Map<String, String> info) {
        sInfos.put(fspUrl, info);
        sTimes.put(fspUrl, SystemClock.uptimeMillis());
    }

    static synchronized void remove(String fspUrl) {
        sInfos.remove(fspUrl);
        sTimes.remove(fspUrl);
    }

    public synchronized boolean needUpdate(String fspUrl) {
        Long time = sTimes.get(fspUrl);
        return time == null || SystemClock.uptimeMillis() - time >= FRESH_MS;
    }

    /** "" when the kernel knows no such task or key. */
    public synchronized String getTaskInfo(String fspUrl, String infoKey) {
        Map<String, String> info = sInfos.get(fspUrl);
        String value = info == null ? null : info.get(infoKey);
        return value == null ? "" : value;
    }
}
