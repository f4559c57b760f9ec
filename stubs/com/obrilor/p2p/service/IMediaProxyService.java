/*
 * Stand-in for the P2P service's AIDL interface (com.obrilor.p2p.service, generated from .aidl
 * files that are not available); only its type is used.
 */
package com.obrilor.p2p.service;

import android.os.IInterface;

public interface IMediaProxyService extends IInterface {
}
