/*
 * Stand-in for the P2P service's AIDL callback (com.obrilor.p2p.service, generated from .aidl
 * files that are not available).
 */
package com.obrilor.p2p.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILoadP2PCallBack extends IInterface {

    void loadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl) throws RemoteException;

    void loadP2PDataFail(String failReason, String originPlayUrl) throws RemoteException;
}
