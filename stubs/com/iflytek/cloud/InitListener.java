/*
 * Stand-in for the iFlytek MSC cloud dictation SDK (com.iflytek.cloud, vendor download only, native
 * libmsc): the recognizer's init callback.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
