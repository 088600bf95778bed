/*
 * Reports whether per-process network traffic for this app's sub processes can be queried, and
 * caches that answer for the life of the process. isSubDivisionSupported runs the reflective probe
 * in supportsSubProcessTraffic at most once, and only on Android P or later. The probe gets the
 * hidden network stats service, opens a session, reads the list of separate uids, closes the
 * session and looks for this process's uid in that list.
 */
package com.vivo.hybrid.game.main.setting;

import android.os.Build;

import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.logging.LogUtils;

/** Checks whether traffic of hybrid sub processes can be queried */
public class NetworkStatsHelper {

    /** Looks for this process uid among the separate uids of the network stats session */
    static boolean supportsSubProcessTraffic(){
        // The reflective call can yield null, and then no session is opened and the method returns
        // false.
        statsService = ReflectUtils.invokeStaticDeclaredMethod(
                "android.net.TrafficStats", "getStatsService",
                null, null);
        if (statsService != null) {
            statsSession = ReflectUtils.invokeDeclaredMethod(
                    "android.net.INetworkStatsService", statsService, "openSession",
                    null, null);
        }
        Object session = statsSession;
        if (session == null) {
            LogUtils.logWtf("NetworkStatsHelper", "Faile to get INetworkStatsSession");
            return false;
        }

        // The uid list is read before the session is closed. Once close has run, the session must
        // not be used again.
        int[] uids = (int[]) ReflectUtils.invokeMethod(
                "android.net.INetworkStatsSession", session, "getSeparateUids",
                null, null);
        ReflectUtils.invokeMethod(
                "android.net.INetworkStatsSession", session, "close",
                null, null);

        if ((uids != null) && (uids.length > 0)) {
            for (int i=0; i<uids.length; i++) {
                if (uids[i] == android.os.Process.myUid()) {
                    LogUtils.logWarning("NetworkStatsHelper", "Support query hybrid sub process " +
                            "traffic.");
                    return true;
                }
            }
        }
        LogUtils.logDebug("NetworkStatsHelper", "Do not support query hybrid sub process traffic.");
        return false;
    }
    private static Object statsService;
    private static Object statsSession;

    public static synchronized boolean isSubDivisionSupported() {
        // The answer is cached in a Boolean, so null means not yet computed. The synchronized
        // keyword keeps concurrent callers from running the probe twice, and && skips the
        // reflective probe entirely below P.
        if (supportSubDivision == null) {
            supportSubDivision = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) &&
                    supportsSubProcessTraffic();
            LogUtils.logWarning("NetworkStatsHelper", "sIsSupportSubDivision: " + supportSubDivision);
        }

        return supportSubDivision;
    }
    private static Boolean supportSubDivision;
}
