/*
 * Static helpers: a null check, a null-safe collection emptiness test, a click debouncer sharing
 * one timestamp across callers, and a package-name test.
 */
package com.vivo.hybrid.common.util;

import java.util.Collection;

public class MiscUtils {

    private static long lastClickTime = 0L;

    /**
     * 检查对象非空
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> boolean isEmpty(Collection<T> c) {
        return c == null || c.size() <= 0;
    }

    public static boolean isRapidClick() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Example: clicks at 1000, 1300 and 1500 ms give false, true, false, because a rapid click
        // does not move lastClickTime. Using abs keeps a backward clock jump from blocking clicks.
        if (Math.abs(currentTimeMillis - lastClickTime) >= 500) {
            lastClickTime = currentTimeMillis;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否第三方应用
     */
    public static boolean isThirdPartyPackage(String packageName) {
        // Returns false only for the four listed names; any other name, including null, counts as
        // third-party.
        String[] quickList = new String[]{"com.quickapp.center", "com.vivo.service.center", "com.quickapp.msg", "com.vivo.quickgamecenter"};
        for (String item : quickList) {
            if (item.equals(packageName)) {
                return false;
            }
        }
        return true;
    }

}
