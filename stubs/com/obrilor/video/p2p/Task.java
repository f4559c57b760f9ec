/*
 * Stand-in for the P2P kernel SDK's task (com.obrilor.video.p2p, not served by any registry):
 * a play URL handed to the kernel, with the listener that hears the result.
 */
package com.obrilor.video.p2p;

public class Task {

    final String privateFspUrl;
    final String originUrl;
    final String name;
    final LoadP2PDataListener listener;

    public Task(String privateFspUrl, String originUrl, String name, LoadP2PDataListener listener) {
        this.privateFspUrl = privateFspUrl;
        this.originUrl = originUrl;
        this.name = name;
        this.listener = listener;
    }
}
