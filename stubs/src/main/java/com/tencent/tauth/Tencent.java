// Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (obfuscated build), which no registry
// serves. QQ is not here: b() (is QQ there to share to) is false and every share is answered with
// onError(NOT_INSTALLED).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    public static final int NOT_INSTALLED = -6;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Whether QQ is there to share to. */
    public static boolean b(Context context) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            sHandler.post(() -> listener.onError(new UiError(NOT_INSTALLED, "QQ is not installed", null)));
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }
}
