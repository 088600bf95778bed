// Stand-in for com.vivo.turbo.util.NsrReporter of the vendor turbo SDK, which reports to the vendor's
// data service; no registry serves it. Nothing is uploaded here: reports go to the log.
package com.vivo.turbo.util;

import android.util.Log;

public class NsrReporter {

    public static void report(String eventId, String data) {
        Log.d("NsrReporter", eventId + ": " + data);
    }
}
