package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The partner (Pangle) SDK as the SDK sees it: its manager once the SDK was started, and the
 * personalised-recommendation setting kept per app id. Nothing starts that SDK here, so its ads
 * report "SDK not initialised".
 */
public class AdSdkHelper {
    private static volatile TTAdManager adManager;
    private static final ConcurrentHashMap<String, Integer> personalizedStates = new ConcurrentHashMap<>();

    public static boolean isInitialized() {
        return adManager != null;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * @param state 1 or 0; a null context or an empty app id is ignored
     */
    public static void setPersonalizedState(Context context, String appId, int state) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        personalizedStates.put(appId, state);
    }
}
