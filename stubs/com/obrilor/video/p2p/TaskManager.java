/*
 * Stand-in for the P2P kernel SDK's task manager (com.obrilor.video.p2p, not served by any
 * registry): hands tasks to the kernel stand-in FSP2P.
 */
package com.obrilor.video.p2p;

import android.content.Context;

public class TaskManager {

    private final Context mContext;

    public TaskManager(Context context, Task task) {
        mContext = context;
    }

    public void addMpTask(Task task) {
        FSP2P.getInstance(mContext).addTask(task);
    }
}
