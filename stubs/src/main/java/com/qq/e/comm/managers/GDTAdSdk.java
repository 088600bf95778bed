// Stand-in for com.qq.e.comm.managers.GDTAdSdk of the GDT (Tencent) ad SDK, which no registry serves. No ad service here: init keeps the app id, the manager answers no buyer id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private static final GDTAdManager sManager = new GDTAdManager();
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static GDTAdManager getGDTAdManger() {
        return sManager;
    }

    public static class GDTAdManager {
        public String getBuyerId(java.util.Map<String, Object> map) {
            return "";
        }

        public String getSDKInfo(String posId) {
            return "";
        }
    }
}
