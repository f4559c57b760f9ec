package com.lanvezo.vr.utils;

import com.lanvezo.ott.mediaplayer.PlayReport;

/**
 * Network type for the reports, through Global's context.
 */
public class NetworkUtil {

    /** 1 WiFi or Ethernet, 2 mobile, -1 none or unknown (PlayReport's codes). */
    public static int reportNetType() {
        return PlayReport.reportNetType(Global.getContext());
    }
}
