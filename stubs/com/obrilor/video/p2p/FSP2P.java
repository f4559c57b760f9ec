/*
 * Stand-in for the P2P kernel SDK's engine (com.obrilor.video.p2p, native, not served by any
 * registry). It keeps its state (started or not, tasks by hash id, at most the set number of
 * tasks: the oldest goes) and answers a task at once with a local play URL on the loopback;
 * nothing is downloaded or served.
 */
package com.obrilor.video.p2p;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FSP2P {

    private static final String TAG = "FSP2P";
    static final String LOCAL_HOST = "http://127.0.0.1:9906/";

    private static FSP2P sInstance;
    private static volatile boolean sRunning;

    private final Map<String, Task> mTasks = new LinkedHashMap<String, Task>();
    private int mMaxTaskNum = Integer.MAX_VALUE;
    private int mLogLevel;
    private int mIp;

    private FSP2P() {
    }

    public static synchronized FSP2P getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FSP2P();
        }
        return sInstance;
    }

    static boolean isRunning() {
        return sRunning;
    }

    public void startP2P() {
        sRunning = true;
        LogUtil.i(TAG, "startP2P");
    }

    public void mpSetLogLevel(int level) {
        mLogLevel = level;
    }

    public void mpSetMaxTaskNum(int num) {
        mMaxTaskNum = Math.max(1, num);
    }

    synchronized void addTask(Task task) {
        if (!sRunning) {
            task.listener.LoadP2PDataFail("p2p kernel not started", task.originUrl);
            return;
        }
        String hashId = P2PUtils.hashIdOf(task.privateFspUrl);
        mTasks.remove(hashId);
        Iterator<String> oldest = mTasks.keySet().iterator();
        while (mTasks.size() >= mMaxTaskNum && oldest.hasNext()) {
            TaskInfoManager.remove(mTasks.get(oldest.next()).privateFspUrl);
            oldest.remove();
        }
        mTasks.put(hashId, task);
        LogUtil.i(TAG, "addTask " + task.name + " " + hashId);
        task.listener.LoadP2PDataSuccess(task.privateFspUrl, hashId, localPlayUrl(hashId, task));
    }

    private static String localPlayUrl(String hashId, Task task) {
        String name = Uri.parse(task.originUrl).getLastPathSegment();
        return LOCAL_HOST + hashId + "/" + (name == null ? "" : name);
    }

    /** Takes the private fsp URL or its hash id. */
    public synchronized void mpDeleteTask(String fspUrl) {
        Task task = mTasks.remove(P2PUtils.hashIdOf(fspUrl));
        if (task != null) {
            TaskInfoManager.remove(task.privateFspUrl);
        }
    }

    public void p2pSetChangeIp(int ip) {
        mIp = ip;
    }

    public void mpReport(String report) {
        LogUtil.i(TAG, "mpReport " + report);
    }

    /** The figures land in TaskInfoManager. */
    public synchronized void mpQueryTaskInfo(String fspUrl) {
        String hashId = P2PUtils.hashIdOf(fspUrl);
        Task task = mTasks.get(hashId);
        if (task == null) {
            TaskInfoManager.remove(fspUrl);
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("hashId", hashId);
        info.put("state", "running");
        info.put("originUrl", task.originUrl);
        info.put("localPlayUrl", localPlayUrl(hashId, task));
        TaskInfoManager.put(fspUrl, info);
    }

    public synchronized void testDump(int level) {
        LogUtil.i(TAG, "running=" + sRunning + " logLevel=" + mLogLevel + " ip=" + mIp + " tasks=" + mTasks.keySet());
    }
}
