package com.vivo.hybrid.game.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** Finds IP addresses in text a game receives. */
public class IpUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "(?<![0-9.])((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(?![0-9.])");

    /** Whether the text holds a dotted IPv4 address. */
    public static boolean containsIp(String text) {
        return !TextUtils.isEmpty(text) && IPV4.matcher(text).find();
    }
}
