/*
 * Forwards playback events to a native reporting library through one lazily created instance. The
 * static block tries to load that library and records success in sLoadLibStatus. The constructor
 * then runs native_init and native_setup, and clears the flag if they don't both finish. Each
 * public event method calls native code only while the library is usable and reporting has been
 * switched on with enableReport; it then logs the values it sent, and otherwise does nothing.
 * Static helpers classify the active network, read the app version name and build a MAC address
 * string from the network interfaces.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.obrilor.video.p2p.FileUtil;
import com.obrilor.video.p2p.LogUtil;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class PlayReport {
	
	private static final String TAG = "PlayReport";

    
	public static final int TYPE_ERROR    = -1;
    public static final int TYPE_WIFI     = 1;
    public static final int TYPE_MOBILE   = 2;
    public static final int TYPE_ETHERNET = 3;
    
    /**
     * Guards every native call. It is true only after loadLibrary returns, and the constructor can
     * set it back to false.
     */
    private static boolean sLoadLibStatus = false;  
	private static String ReportLibName = "report";
	
	/**
	 * It is volatile so the double-checked locking in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile PlayReport mInstance = null;
	/**
	 * It is passed to native_init once, during construction.
	 */
	public int mJniLogLevel = 1;
	/**
	 * It is off by default, so no event reaches native code until enableReport(true) is called.
	 */
	private boolean bReport = false;

	private Context mContext = null;  
    
    private static String MAC_ADDRESS = "020000000000";
    
    private static final String DEFAULT_ADDRESS = "020000000000";
    
    static {
    	// The flag is reset before loadLibrary and set after it, so any throw leaves it false. The
    	// errors are caught so the class still loads without the library.
    	try {
    		sLoadLibStatus = false;
    		System.loadLibrary(ReportLibName);
    		sLoadLibStatus = true;
		} catch (UnsatisfiedLinkError e) {			
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		LogUtil.e(TAG, "loadP2PLibrary status="+sLoadLibStatus);
    }
    
    
	/**
	 * ctx is used only by the call that creates the instance. Later calls return that same
	 * instance whatever context they pass.
	 */
	public static PlayReport getInstance(Context ctx)
	{
		if(mInstance == null){
			synchronized (PlayReport.class) {
				if(mInstance == null){
					mInstance = new PlayReport(ctx);
					LogUtil.i(TAG, "new Instance=" + mInstance);
				}
			}
		}
		
		return mInstance;
	}
    
	private PlayReport(Context ctx)
    {
    	// nativeInitDone stays false if getMainLooper returns null or if either native call
    	// throws. Clearing the static flag then makes every event method skip native code.
    	if(sLoadLibStatus) {
    		boolean nativeInitDone = false;
			try {
				Looper looper = Looper.getMainLooper();
				if(looper != null) {
					String dumpPath = FileUtil.getCrashFileDirectory(ctx);
					mContext = ctx;
					LogUtil.e(TAG, "PlayReport native init begin, dumpPath="+dumpPath+", log_level="+mJniLogLevel);
					native_init(dumpPath, mJniLogLevel);
				    // Only a weak reference is handed over, so the native side does not keep this
				    // instance strongly reachable.
				    native_setup(new WeakReference<>(this));
				    nativeInitDone = true;
					LogUtil.e(TAG, "native init end");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			
			if(!nativeInitDone) {
				sLoadLibStatus = false;
			}
		}
    }
 
    
    public void enableReport(boolean enable){
    	bReport = enable;
    }
    
    //base info
    public void initReportBaseInfo(String dev, String channelid, 
    				 int netType, String mac, String appVersion)
    {
    	// setupDevInfo takes its arguments in a different order from this method's parameters,
    	// with mac second and netType last.
    	if(sLoadLibStatus && bReport){
    		setupDevInfo(dev, mac, channelid, appVersion, netType);
        	
        	LogUtil.e(TAG,"dev="+dev + "mac="+mac + "channelid=" + channelid + "vesionName=" +appVersion);
    	}
    }
    
    public void startPlayWithPos(float playPos, String url, String pType, String definition, String videoInfo, String audioInfo){
    	if(sLoadLibStatus && bReport){
    		initWithPlayPos(playPos,  url,  pType,  definition,   videoInfo,   audioInfo);
    		LogUtil.e(TAG,"startPlayWithPos:playPos=" + playPos + "url=" + url+ "pType="+pType+"localIP="+definition);
    	}
    }
    
    public void startBootstrap(int type, int realMemory, int wholeDiskCapacity, int freeDiskCapacity, String screenRes){
    	if(sLoadLibStatus && bReport){
    		onBootstrap(type, realMemory ,wholeDiskCapacity, freeDiskCapacity, screenRes);
    		LogUtil.e(TAG,"onBootstrap:type=" + type + "realMemory=" + realMemory+ "wholeDiskCapacity="+wholeDiskCapacity+"freeDiskCapacity="+freeDiskCapacity+
    					"screenRes="+screenRes);
    	}
    }
    
    public void playStartBuffering(float playPos){
    	if(sLoadLibStatus && bReport){
    		onPlayBuffering(playPos);
    		LogUtil.e(TAG,"playStartBuffering:playPos=" + playPos );
    	}
    }
    
    public void playEndBufferOK(String downRate){
    	if(sLoadLibStatus && bReport){
    		onPlayBufferOK(downRate);
    		LogUtil.e(TAG,"onPlayBufferOK:downRate=" + downRate );
    	}
    }
    
    public void playStop(float playPos, int reason){
    	if(sLoadLibStatus && bReport){
    		onPlayStop(playPos, reason);
    		LogUtil.e(TAG,"playStop:playPos" + playPos + "reason=" +reason );
    	}
    }
    
    public void playDragFromPlayPos(float fromPos, float playAblePos, float toPlayPos){
    	if(sLoadLibStatus && bReport){
    		onPlayDragFromPlayPos(fromPos, playAblePos, toPlayPos);
    		LogUtil.e(TAG,"onPlayDragFromPlayPos:fromPos=" + fromPos +"playAblePos="+playAblePos + "toPlayPos=" +toPlayPos);
    	}
    }
    
    public void pauseClicked(){
    	if(sLoadLibStatus && bReport){
    		pauseButtonClicked();
    		LogUtil.e(TAG,"pauseButtonClicked:");
    	}
    }
    
    public void playClicked(){
    	if(sLoadLibStatus && bReport){
    		playButtonClicked();
    		LogUtil.e(TAG,"playButtonClicked:");
    	}
    }
    
    /**
     * Wi-Fi and Ethernet both map to TYPE_WIFI and mobile maps to TYPE_MOBILE. No network, an
     * unavailable network, any other type or an exception gives TYPE_ERROR, so TYPE_ETHERNET is
     * never returned.
     */
    public static int reportNetType(Context context){
    	int netMode = TYPE_ERROR;    		
    	try{    		
    		NetworkInfo info = getNetworkInfo(context);
    		
    		if(info == null || !info.isAvailable()) {	
    			netMode = TYPE_ERROR;    				    		
    		}else{    			
    			int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_ETHERNET) {
                	netMode = TYPE_WIFI;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                	netMode = TYPE_MOBILE;
                }
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
    	
    	return netMode;
    }
    
    /**
     * Returns null when the service is missing or throws. reportNetType treats null as having no
     * network.
     */
    private static NetworkInfo getNetworkInfo(Context context){
    	try{    		
    		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);    		
    		if(manager != null){    			
    			return manager.getActiveNetworkInfo();
    		}    		
    	}catch (Exception e) {}
    	
    	return null;
    }
    
    /**
     * Integer.toHexString sign-extends the byte, so the last three characters are kept to get two
     * hex digits and a colon. For example, 0x0A gives "a", then "00a:", then "0a:". The byte 0xAB
     * (-85) gives "ffffffab", then "00ffffffab:", then "ab:".
     */
    private static String parseByte(byte b) {
        String s = "00" + Integer.toHexString(b) + ":";
        return s.substring(s.length() - 3);
    }
    
    public static String getAppVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
            // Both a null and an empty version name give "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    
    /**
     * 获得当前正在使用的Mac地址
     *
     * @return 物理地址
     */	
     public static final String getCurrentSysMac() {

         // Interfaces are scanned for non-wildcard, non-loopback IPv4 addresses. A site-local
         // match records the hardware address and keeps scanning that interface, while a
         // non-link-local match records it and leaves the inner loop. The outer loop always
         // continues, so the last interface with a matching address decides the result. If nothing
         // matches, DEFAULT_ADDRESS is returned.
         String macAddress = DEFAULT_ADDRESS;
         byte[] mac = null;
         StringBuffer sb = new StringBuffer();

         try {
             Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
             while (netInterfaces.hasMoreElements()) {
                 NetworkInterface ni = netInterfaces.nextElement();

                     Enumeration<InetAddress> address = ni.getInetAddresses();

                     while (address.hasMoreElements()) {
                         InetAddress ip = address.nextElement();
                         if (!ip.isAnyLocalAddress() && ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
                             if (ip.isSiteLocalAddress()) {
                                 mac = ni.getHardwareAddress();
                             } else if (!ip.isLinkLocalAddress()) {
                                 mac = ni.getHardwareAddress();
 								break;
                             }
                         }
                     }
             }

            if (null != mac) {
            	for (int i = 0; i < mac.length; i++) {
                     sb.append(parseByte(mac[i]));
                 }

                 // Drops the trailing colon, so bytes {0x02, 0x1a} give "02:1a:", then "02:1a",
                 // and finally "021A". An empty hardware address makes this substring throw; the
                 // exception is caught and DEFAULT_ADDRESS is returned.
                 macAddress = sb.substring(0, sb.length() - 1);
            }

			return macAddress.replace(":","").toUpperCase(Locale.US);	
         } catch (SocketException e) {
             e.printStackTrace();
         } catch (Exception e) {
             e.printStackTrace();
         }

         return macAddress.replace(":","").toUpperCase(Locale.US);	
     }
    
    /**
     * These are resolved from the loaded library, which is why each wrapper checks sLoadLibStatus
     * before calling one.
     */
    private native void setupDevInfo(String dev, String mac, String channelid, String appVersion, int netType);
	private native void initWithPlayPos(float playPos, String url, String pType, String definition, String videoInfo, String audioInfo);
	private native void onBootstrap(int type, int realMemory, int wholeDiskCapacity, int freeDiskCapacity, String screenRes);
	private native void onPlayBuffering(float playPos);
	private native void onPlayBufferOK(String downRate);
	private native void onPlayStop(float playPos, int reason);
	private native void onPlayDragFromPlayPos(float fromPos, float playAblePos, float toPlayPos);
	private native void pauseButtonClicked(); 
	private native void playButtonClicked();

	//for jni debug
	private native void testDump(int level);
	/**
	 * The constructor calls this once, and native_setup follows it.
	 */
	private native void native_init(String logPath, int log_level);
	private native void native_setup(Object weakThis);
}
