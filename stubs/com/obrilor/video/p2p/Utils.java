/*
 * Replacement for the P2P kernel SDK's helpers (com.obrilor.video.p2p, not served by any registry):
 * hex text of bytes and a dotted IPv4 address as an int.
 */
package com.obrilor.video.p2p;

public class Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    /** "a.b.c.d" -> (a << 24) | (b << 16) | (c << 8) | d; 0 when it is no IPv4 address. */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int result = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int v = Integer.parseInt(parts[i]);
                if (v < 0 || v > 255) {
                    return 0;
                }
                result = (result << 8) | v;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
