/*
 * Starts the GDT SDK once an app id is known, maps the host's personalisation flag onto it, and
 * gathers the SDK tokens sent with ad requests. init stores the app id that getAdTokens later
 * returns, so tokens gathered before init carry an empty ylhAppId.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

public class GdtSdkHelper {
    private static boolean initialized = false;
    private static String ylhAppId = "";

    public static void init(Context context, String appId) {
        // A null context or empty app id leaves the SDK untouched and initialized false.
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        Map<String, Boolean> optimizeInfo = new HashMap<>();
        optimizeInfo.put("soate", false);
        GlobalSetting.setConvOptimizeInfo(optimizeInfo);
        GDTAdSdk.init(context, appId);
        initialized = true;
        ylhAppId = appId;

        // Applies the stored personalised state right after the SDK starts.
        int personalized = PrivacyManager.getInstance().getPersonalizedState();
        setPersonalizedState(personalized);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * @param state 1 或 0，其他值不做处理
     */
    public static void setPersonalizedState(int state) {
        // 传给广点通sdk的值取反
        if (state == 1) {
            GlobalSetting.setPersonalizedState(0);
        } else if (state == 0) {
            GlobalSetting.setPersonalizedState(1);
        }
    }

    public static Map<String, String> getAdTokens(String posId) {
        // All four keys are always present; each stays "" unless filled below.
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("gdtToken", "");
        tokens.put("gdtSdkInfo", "");
        tokens.put("ylhPstId", "");
        tokens.put("ylhAppId", "");
        if (TextUtils.isEmpty(posId)) {
            return tokens;
        }

        // A failing SDK call is swallowed and keeps what was put before it: if getSDKInfo throws,
        // gdtToken is set while the other three stay "".
        try {
            tokens.put("gdtToken", GDTAdSdk.getGDTAdManger().getBuyerId(null));
            tokens.put("gdtSdkInfo", GDTAdSdk.getGDTAdManger().getSDKInfo(posId));
            tokens.put("ylhPstId", posId);
            tokens.put("ylhAppId", ylhAppId);
        } catch (Exception ignored) {
        }
        return tokens;
    }
}
