package com.obrilor.video.p2p.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.FunDevice;
import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.Task;
import com.obrilor.video.p2p.TaskInfoManager;
import com.obrilor.video.p2p.TaskManager;
import com.obrilor.video.p2p.Utils;

/**
 * Process-wide singleton. The Context from the first getInstance call is kept and used for every
 * later SDK call.
 */
public class P2pHelper {
    private final static String TAG = "P2pHelper";
    /** Off: startMP leaves the P2P kernel stopped. Set before startMP. */
    public static boolean enableYunfan = true;
    private Context mContext;
    private static volatile P2pHelper mInstance = null;

    private TaskInfoManager mInfoManager = new TaskInfoManager();

    private P2pHelper(Context context) {
        this.mContext = context;
    }
    /**
     * Double-checked locking. Contexts passed after the first call are ignored.
     */
    public static P2pHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized(P2pHelper.class) {
                if (mInstance == null) {
                    mInstance = new P2pHelper(context);
                    LogUtil.e(TAG, "new P2pHelper instance=" + mInstance.toString());
                }
            }
        }

        return mInstance;
    }

    /**
     * p2p task execute
     * @param bestvUrl best node url
     * @param nextBestvUrl next best node url .should prepared ,but not required ,we have not using this parameter
     * @param isLive whether it is a live stream
     * @param token m3u8 auth param 
     * @param isAD if it is ader or not
     * @param loadP2PDataListener callback
     */
	public void executeP2pPlay(String bestvUrl, String nextBestvUrl,
			boolean isLive, Bundle token, boolean isAD,
			LoadP2PDataListener loadP2PDataListener) {
		LogUtil.i(TAG, "executeP2pPlay() bestvUrl=" + bestvUrl);
		// A null or empty URL returns at once and the listener is never called.
		if (!TextUtils.isEmpty(bestvUrl)) {
			// 如果代理没有开启，不会走P2P，就使用原来的url进行拉流，直接返回
			if (!P2PUtils.isCanUseP2P()) {
				loadP2PDataListener.LoadP2PDataFail("can't use p2p", bestvUrl);
			} else {
			    // The lowercase copy is used only for matching. The original bestvUrl is what gets
			    // passed on.
			    String bestvTolower = bestvUrl.toLowerCase();
			    boolean bSupport = false;
			    // check source supported
			    if (bestvTolower.startsWith("http://")) {
			        if (bestvTolower.contains(".m3u8")) {
			            bSupport = true;
			        } else if (isAD && bestvTolower.contains(".mp4")) {
			            bSupport = true;
			        }
			    }
			    // check in 127.0.0.1
			    if (bestvTolower.startsWith("http://127.0.0.1")) {
			        bSupport = false;
			    }
			    
			    if (bSupport) {
	                // 根据播放url和token参数生成对应的fspurl
	                String privateFspUrl = P2PUtils.getPrivateFspUrl(bestvUrl,
	                        isLive, token);
	                LogUtil.i(TAG, "privateFspUrl=" + privateFspUrl);
	                // 向p2p sdk申请拉取数据
	                Task task = new Task(privateFspUrl, bestvUrl, "百视通节目",
	                        loadP2PDataListener);
	                TaskManager taskManager = new TaskManager(mContext, task);
	                // add task into p2p sdk
	                taskManager.addMpTask(task);
			    } else {
	                // An unsupported URL both fails the listener and is reported to the kernel as
	                // "playurl=<url>".
	                loadP2PDataListener.LoadP2PDataFail("the playUrl is not supported.", bestvUrl);
	                reportNetRequestToKernel("playurl=" + bestvUrl);
			    }
			}
		}
	}
	
	/**
	 * delete p2p task
	 */
	public void deleteTask(String fspUrl) {
	    FSP2P.getInstance(mContext).mpDeleteTask(fspUrl);
        LogUtil.i(TAG, "deleteTask hashId=" + fspUrl);
	}

	/**
	 * IP change notify to p2p sdk 
	 */
	public void reportKernelChangeIp() {
	    // Nothing is sent when no IP address is available.
	    String ip = FunDevice.Network.getIPAddress();
	    if (ip != null) { // 当前IP不为空则报告给内核
	        FSP2P.getInstance(mContext).p2pSetChangeIp(Utils.ipToInt(ip));
	    }
	}

	/**
	 * report data to p2p sdk
	 * @param report data
	 */
	public void reportNetRequestToKernel(String report) {
		// A null report is dropped silently.
		if (report != null) {
		    LogUtil.e(TAG, "reportNetRequestToKernel=" + report);
		    FSP2P.getInstance(mContext).mpReport(report);
		}
	}

	/**
	 * The SDK is queried only when mInfoManager says the entry needs an update. The returned value
	 * always comes from mInfoManager.
	 */
	public String getTaskInfo(String fspUrl, String infokey) {
	    if (mInfoManager.needUpdate(fspUrl)) {
	        FSP2P.getInstance(mContext).mpQueryTaskInfo(fspUrl);
	    }

	    return mInfoManager.getTaskInfo(fspUrl, infokey);
	}
	
	public void testDump() {
        FSP2P.getInstance(mContext).testDump(1);
	}

    public void setMPLogLevel(int level) {
        FSP2P.getInstance(mContext).mpSetLogLevel(level);
    }

    public void startMP() {
        LogUtil.i(TAG, "startMP() enableYunfan=" + enableYunfan);
        if (enableYunfan) {
            FSP2P.getInstance(mContext).startP2P();
        }
    }

    public void setMaxTaskNum(int num) {
        FSP2P.getInstance(mContext).mpSetMaxTaskNum(num);
    }

    /**
     * Static shortcut for callers that have only a Context.
     */
    public static void recordInfoToKernel(Context context, String info) {
        getInstance(context).reportNetRequestToKernel(info);
    }

}
