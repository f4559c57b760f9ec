package com.lanvezo.vrcinema.httpReport;

import com.lanvezo.vrcinema.token.DeviceUtil;

import java.net.URLEncoder;

/**
 * Builds the query text of a report (key=value pairs) for HttpReporterImpl.
 */
public class HttpReporterBuilder {

    /** QR-code report: the callers pass already-encoded text as the first value. */
    public static String buildQRCodeReport(String code, String status, String data) throws Exception {
        return "event=qrcode&code=" + code + "&status=" + URLEncoder.encode(status, "utf-8")
                + "&data=" + URLEncoder.encode(data, "utf-8") + common();
    }

    public static String buildUserinfoReport(String loginType, String userId) {
        return "event=login&login_type=" + encode(loginType) + "&user_id=" + encode(userId) + common();
    }

    private static String common() {
        return "&device_id=" + encode(DeviceUtil.getDeviceId()) + "&time=" + System.currentTimeMillis();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
