/*
 * Uses reflection to ask the platform network stats service whether it reports this process's uid
 * separately. It gets the stats service from TrafficStats, opens a session on it, reads the list
 * of separate uids, closes the session and then searches the list for its own uid. The service and
 * session handles are kept in static fields that each call overwrites.
 */
package org.dornetor.vivo.main.traffic;

import android.os.Process;

import com.vivo.hybrid.common.util.ReflectUtils;

import org.dornetor.sdk.util.SdkLogger;

public class NetworkStatsHelper {
    /**
     * Handles from the latest call only; the session is still referenced after it has been closed.
     */
    private static Object sStatsService = null;
    private static Object sStatsSession = null;

    private NetworkStatsHelper()
    {
    }

    static boolean isSubProcessTrafficSupported()
    {
        // A null result from this lookup skips opening a session, and the check below then reports
        // the feature as unsupported.
        sStatsService = ReflectUtils.invokeStaticDeclaredMethod("android.net.TrafficStats",
                "getStatsService", (Class[]) null, (Object[]) null);
        if (sStatsService != null) {
            sStatsSession = ReflectUtils.invokeDeclaredMethod("android.net.INetworkStatsService",
                    sStatsService, "openSession", null, null);
        }

        if (sStatsSession == null) {
            SdkLogger.error("Traffic.NetworkStats", "Faile to get INetworkStatsSession");
            return false;
        }

        int[] uids = (int[]) ReflectUtils.invokeMethod("android.net.INetworkStatsSession", sStatsSession,
                "getSeparateUids", null, null);
        // The session is closed right after the uid list is read and before the list is checked,
        // so it is not left open on either return path.
        ReflectUtils.invokeMethod("android.net.INetworkStatsSession", sStatsSession,
                "close", null, null);

        // Returns true on the first match; for example, a list {1000, myUid} matches at the second
        // element.
        if (uids != null && uids.length > 0) {
            for (int i = 0;i < uids.length; i++) {
                if (uids[i] == Process.myUid()) {
                    SdkLogger.info("Traffic.NetworkStats", "Support query hybrid sub process traffic.");
                    return true;
                }
            }
        }
        SdkLogger.warn("Traffic.NetworkStats", "Do not support query hybrid sub process traffic.");
        return false;
    }
}
