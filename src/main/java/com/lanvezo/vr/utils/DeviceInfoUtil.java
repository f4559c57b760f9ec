package com.lanvezo.vr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fun.crash.FunDevice;
import com.lanvezo.ott.mediaplayer.PlayReport;
import com.lanvezo.vrcinema.BuildConfig;

/**
 * Device facts for the play reports, read through Global's context (Unity calls them without one).
 */
public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";

    /** The Umeng channel (meta-data UMENG_CHANNEL) when the manifest names one, else the build flavor. */
    public static String getChannelNumber() {
        try {
            Context context = Global.getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getChannelNumber: " + e);
        }
        return BuildConfig.FLAVOR;
    }

    /** e.g. "vr_Pixel_6": the device type the caller names and the model, fit for a URL. */
    public static String getDevice(String deviceType) {
        return (deviceType + "_" + Build.MODEL).replaceAll("\\s", "_");
    }

    public static String getAppVersionName() {
        return PlayReport.getAppVersionName(Global.getContext());
    }

    public static byte[] getMacAddress() {
        return FunDevice.Network.getMacAddress(Global.getContext());
    }

    /** The device's IPv4 address, null when it has none. */
    public static String getLocalIp() {
        return com.obrilor.video.p2p.FunDevice.Network.getIPAddress();
    }
}
