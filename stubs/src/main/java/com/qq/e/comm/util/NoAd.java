// Stand-in for com.qq.e.comm.util.NoAd of the GDT (Tencent) ad SDK, which no registry serves. Posts "no ad" answers on the main thread.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class NoAd {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private NoAd() {
    }

    public static AdError error() {
        return AdError.noAd();
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }
}
