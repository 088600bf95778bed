/*
 * Holds two static lists of package names, one per operation. The static initializer seeds each
 * list with a single entry. The getters return the live lists, so any caller that edits one
 * changes it for every other reader.
 */
package com.vivo.hybrid.main.remote.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用方白名单
 */
public final class AllowCallList {
    private static List<String> killCurrentHybridAppByPidAllowCallList = new ArrayList<>();
    private static List<String> getCurrentHybridAppNameAndPidAllowCallList = new ArrayList<>();

    static {
        killCurrentHybridAppByPidAllowCallList.add("com.vivo.childrenmode");
        getCurrentHybridAppNameAndPidAllowCallList.add("com.vivo.childrenmode");
    }

    public static List<String> getGetCurrentHybridAppNameAndPidAllowCallList() {
        return getCurrentHybridAppNameAndPidAllowCallList;
    }

    public static List<String> getKillCurrentHybridAppByPidAllowCallList() {
        return killCurrentHybridAppByPidAllowCallList;
    }
}
