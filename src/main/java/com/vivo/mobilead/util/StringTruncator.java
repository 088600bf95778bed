package com.vivo.mobilead.util;

import android.text.TextUtils;

/**
 * Shortens an ad's text for a small view: text longer than the threshold keeps that many
 * characters and ends in "...".
 */
public class StringTruncator {

    public static String truncate(String text, int threshold) {
        if (TextUtils.isEmpty(text) || threshold <= 0 || text.length() <= threshold) {
            return text;
        }
        return text.substring(0, threshold) + "...";
    }
}
