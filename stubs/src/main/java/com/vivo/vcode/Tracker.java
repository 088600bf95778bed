// Stand-in for com.vivo.vcode.Tracker of the vendor data-reporting SDK (vcode). No server is used
// here: while tracking is enabled, events go to the log.
package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

public class Tracker {

    public static boolean onSingleEvent(SingleEvent event) {
        if (!TrackerConfig.sEnabled || event == null) {
            return false;
        }
        Log.d("VCodeTracker", String.valueOf(event));
        return true;
    }

    public static boolean onTraceEvent(TraceEvent event) {
        if (!TrackerConfig.sEnabled || event == null) {
            return false;
        }
        Log.d("VCodeTracker", String.valueOf(event));
        return true;
    }
}
