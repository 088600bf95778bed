package com.vivo.hybrid.game.runtime.realname.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** Checks on what a player types into the real-name form before it is sent. */
public class UserInfoCheckUtil {

    /** Two or more Chinese characters, parts of a transliterated name joined by a middle dot. */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(?:[·•][\\u4e00-\\u9fa5]+)*$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[0-9x]$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean checkUserName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String trimmed = name.trim();
        return trimmed.length() >= 2 && NAME.matcher(trimmed).matches();
    }

    /** A 15-digit number, or an 18-character one (lower-case x) whose last character is its check code. */
    public static boolean checkUserID(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (ID_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
