package com.vivo.wallet.pay.plugin.util;

import android.os.SystemClock;

/**
 * Drops a second request that follows the first within MIN_CLICK_DELAY_TIME ms.
 */
public class ClickUtils {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime > 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }
}
