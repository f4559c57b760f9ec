/*
 * Forwards P2P control calls to the FSP2P and P2pHelper singletons, using the context stored by
 * init. init starts P2P, and executeP2pPlay hands the URL, the headers (copied into a Bundle) and
 * one shared internal listener to P2pHelper. That listener relays each success or failure to
 * whichever ILoadP2PCallBack registerCallback last stored. Several methods only log and return
 * true or an empty string, without reaching any service.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.p2p.service.IMediaProxyService;
import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.client.P2pHelper;

import java.util.HashMap;

public class MediaProxyServiceStub {
    private final String TAG = getClass().getSimpleName();

    private final String mActionName = "com.obrilor.p2p.service.mediaproxy.service";
    private Context mContext = null;

    private IMediaProxyService mIMediaProxyService = null;

    /**
     * Every later helper call uses the context stored here, so init has to run first.
     */
    public void init(Context context) {
        mContext = context;
        FSP2P.getInstance(mContext).startP2P();
        Log.i(TAG, "startService return ");
    }

    public void uninit() {
    }

    /**
     * Returns true without checking any binding.
     */
    public boolean isServiceBound() {
       return true;
    }

    /**
     * The flag is only logged; the call starts P2P the same way init does.
     */
    public boolean startP2P(boolean serServiceBound) {
        Log.i(TAG, "startP2P(" + serServiceBound + ")");
        FSP2P.getInstance(mContext).startP2P();
        return true;
    }

    /**
     * Holds a single callback, so each registerCallback replaces the previous one.
     */
    ILoadP2PCallBack mListener = null;

    public boolean registerCallback(ILoadP2PCallBack loadP2PCallBack) {
        mListener = loadP2PCallBack;
        Log.i(TAG, "registerCallback(" + loadP2PCallBack + ")");
        return true;
    }

    /**
     * mListener is not cleared, so the callback keeps receiving results.
     */
    public boolean unregisterCallback(ILoadP2PCallBack loadP2PCallBack) {
        Log.i(TAG, "unregisterCallback(" + loadP2PCallBack + ")");
        return true;
    }

    public String getHashId(String bestvUrl) {
        Log.i(TAG, "getHashId(" + bestvUrl + ")");
        return P2PUtils.getHashId(bestvUrl);
    }

    /**
     * Headers are copied into a Bundle as strings; null headers give an empty bundle. bestvUrl
     * must be non-null. Results come back through mLoadP2PDataListener; the return value is always
     * true.
     */
    public boolean executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive,
            HashMap<String, String> headers, boolean isAD) {
        Log.i(TAG, "executeP2pPlay(" + bestvUrl + ")");
        Bundle bundle = new Bundle();
        if (headers != null) {
            for (String key : headers.keySet()) {
                bundle.putString(key, headers.get(key));
            }
        }
        // All plays share mLoadP2PDataListener, so each result goes to the callback registered
        // when the result arrives, not the one registered when the play began.
        P2pHelper.getInstance(mContext).executeP2pPlay(bestvUrl, nextBestvUrl, isLive, bundle, isAD,
                mLoadP2PDataListener);
        P2PUtils.getHashId(bestvUrl);
        if (bestvUrl.contains("m3u8")) {
        }
        if (bestvUrl.contains("m3u8")) {
        }
        return true;
    }

    /**
     * Relays results to mListener. With no callback registered, a result is only logged, and a
     * RemoteException from the callback is printed, not rethrown.
     */
    private final LoadP2PDataListener mLoadP2PDataListener = new LoadP2PDataListener() {
        @Override
        public void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl) {
            LogUtil.i(TAG, "**********loadP2PDataSuccess() privateFspUrl=" + privateFspUrl);
            LogUtil.i(TAG, "**********loadP2PDataSuccess() localPlayUrl=" + localPlayUrl);
            LogUtil.i(TAG, "**********loadP2PDataSuccess() mILoadP2PCallBack=" + mListener);
            try {
                if (mListener != null){
                    mListener.loadP2PDataSuccess(privateFspUrl, hashId, localPlayUrl);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void LoadP2PDataFail(String failReason, String originPlayUrl) {
            LogUtil.i(TAG, "**********LoadP2PDataFail() failReason=" + failReason);
            LogUtil.i(TAG, "**********LoadP2PDataFail() mILoadP2PCallBack=" + mListener);
            try {
                if (mListener != null) {
                    mListener.loadP2PDataFail(failReason, originPlayUrl);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Logs the position and returns true without forwarding it anywhere.
     */
    public boolean seekToPostion(long position) {
        Log.i(TAG, "seekToPostion(" + position + ")");
        return true;
    }

    /**
     * Forwards the hash to P2pHelper; the return value is true whatever the helper does.
     */
    public boolean deleteTask(String hashId) {
        Log.i(TAG, "deleteTask(" + hashId + ")");
        P2pHelper.getInstance(mContext).deleteTask(hashId);
        return true;
    }

    public boolean reportNetRequestToKernel(String content) {
        Log.i(TAG, "reportNetRequestToKernel(" + content + ")");
        // The content string is passed on unchanged.
        P2pHelper.getInstance(mContext).reportNetRequestToKernel(content);
        return true;
    }

    public String getTaskInfo(String hash, String infoType) {
        Log.i(TAG, "getTaskInfo(" + hash + ", " + infoType + ")");
        return "";
    }

    private void testDump() {
        Log.i(TAG, "testDump()");
    }

    private ServiceConnection mBinderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected(" + name + "," + service + ")");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected(" + name + ")");
        }

    };

}
