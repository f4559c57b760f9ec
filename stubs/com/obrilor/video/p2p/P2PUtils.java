/*
 * Replacement for the P2P kernel SDK's URL helpers (com.obrilor.video.p2p, not served by any
 * registry): the hash id of a play URL and the private fsp URL the kernel takes.
 */
package com.obrilor.video.p2p;

import android.os.Bundle;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class P2PUtils {

    static final String FSP_SCHEME = "fsp://";

    /** True while the kernel runs. */
    public static boolean isCanUseP2P() {
        return FSP2P.isRunning();
    }

    /** MD5 (upper-case hex) of the URL without its query, so tokens do not change the id. */
    public static String getHashId(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String base = query < 0 ? url : url.substring(0, query);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return Utils.toHexString(md5.digest(base.getBytes("UTF-8"))).toUpperCase();
        } catch (Exception e) {
            LogUtil.e("P2PUtils", "getHashId " + e);
            return "";
        }
    }

    /** fsp://<hash id>/?live=0|1&url=<play url>&<token key>=<value>..., values URL-encoded. */
    public static String getPrivateFspUrl(String url, boolean isLive, Bundle tokenHeaders) {
        StringBuilder sb = new StringBuilder(FSP_SCHEME).append(getHashId(url))
                .append("/?live=").append(isLive ? 1 : 0).append("&url=").append(encode(url));
        if (tokenHeaders != null) {
            for (String key : tokenHeaders.keySet()) {
                sb.append('&').append(encode(key)).append('=').append(encode(tokenHeaders.getString(key)));
            }
        }
        return sb.toString();
    }

    /** The hash id inside a private fsp URL; anything else is taken as a hash id already. */
    static String hashIdOf(String fspUrlOrHash) {
        if (fspUrlOrHash != null && fspUrlOrHash.startsWith(FSP_SCHEME)) {
            String rest = fspUrlOrHash.substring(FSP_SCHEME.length());
            int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(0, slash);
        }
        return fspUrlOrHash;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
