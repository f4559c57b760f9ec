/*
 * Stand-in for the P2P kernel SDK's result listener (com.obrilor.video.p2p, not served by any
 * registry).
 */
package com.obrilor.video.p2p;

public interface LoadP2PDataListener {

    void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl);

    void LoadP2PDataFail(String failReason, String originPlayUrl);
}
