package org.brivirel.m.a.a;

import android.text.TextUtils;

/**
 * Card package names: a card of host "a.b" named "c" is the package "a.b_vivo_card_c". isCardPackage(pkg)
 * tells a card package, getHostPackage(pkg) gives a card's host package (any other package as it is).
 */
public class CardPackageNames {
    private static final String CARD_SEPARATOR = "_vivo_card_";

    public static boolean isCardPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.contains(CARD_SEPARATOR);
    }

    public static String getHostPackage(String packageName) {
        if (!isCardPackage(packageName)) {
            return packageName;
        }
        return packageName.substring(0, packageName.indexOf(CARD_SEPARATOR));
    }
}
