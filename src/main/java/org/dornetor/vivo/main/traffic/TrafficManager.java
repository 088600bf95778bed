/*
 * Caches, once per process, whether per-process traffic can be split out: this needs the stats
 * helper to report support and an API level of P or higher.
 */
package org.dornetor.vivo.main.traffic;

import android.os.Build;

import org.dornetor.sdk.util.SdkLogger;

public class TrafficManager {
    
    /**
     * null means not yet computed; after the first call it holds the result for the life of the
     * process.
     */
    private static Boolean sIsSupportSubDivision = null;

    //Determines whether per-process traffic subdivision is supported
    public static boolean isSupportSubDivision(){
        if (sIsSupportSubDivision == null) {
            // The reflective helper is evaluated first, so it runs even on devices below P.
            sIsSupportSubDivision = NetworkStatsHelper.isSubProcessTrafficSupported()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
            SdkLogger.info("Traffic.Manager", "sIsSupportSubDivision: " + sIsSupportSubDivision);
        }
        return sIsSupportSubDivision;
    }
}
