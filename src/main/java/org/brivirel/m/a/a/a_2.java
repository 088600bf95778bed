package org.brivirel.m.a.a;

import android.text.TextUtils;

/**
 * Card package names: a card of host "a.b" named "c" is the package "a.b_vivo_card_c". b(pkg)
 * tells a card package, a(pkg) gives a card's host package (any other package as it is).
 */
public class a_2 {
    private static final String CARD_SEPARATOR = "_vivo_card_";

    public static boolean b(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.contains(CARD_SEPARATOR);
    }

    public static String a(String packageName) {
        if (!b(packageName)) {
            return packageName;
        }
        return packageName.substring(0, packageName.indexOf(CARD_SEPARATOR));
    }
}
