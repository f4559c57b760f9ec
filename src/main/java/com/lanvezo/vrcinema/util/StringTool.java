package com.lanvezo.vrcinema.util;

import java.util.regex.Pattern;

/**
 * String checks for the account screens.
 */
public class StringTool {

    /** Chinese mobile numbers: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Passwords: 6 to 16 letters, digits or underscores. */
    private static final Pattern PWD = Pattern.compile("^\\w{6,16}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isPwd(String s) {
        return s != null && PWD.matcher(s).matches();
    }
}
