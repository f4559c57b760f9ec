package com.lanvezo.vrcinema.util;

/**
 * Text helpers for the models.
 */
public class VRTextUtil {

    public static String getNonnullString(String s) {
        return s == null ? "" : s;
    }
}
