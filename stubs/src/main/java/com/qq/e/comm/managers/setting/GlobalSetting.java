// Stand-in for com.qq.e.comm.managers.setting.GlobalSetting of the GDT (Tencent) ad SDK, which no registry serves. Global settings, kept.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    private static Map<String, Boolean> sConvOptimizeInfo;
    private static int sPersonalizedState;

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        sConvOptimizeInfo = info;
    }

    public static void setPersonalizedState(int state) {
        sPersonalizedState = state;
    }

    public static int getPersonalizedState() {
        return sPersonalizedState;
    }
}
