package org.brivirel.j;

import org.brivirel.tracking.StatisticsManager;

/** Error page statistics: recordAppSoldOut(pkg) records that the app pkg was shown as taken off the shelves. */
public class ErrorPageStatistics {
    private static final String EVENT_APP_SOLD_OUT = "appSoldOut";
    private static final ErrorPageStatistics INSTANCE = new ErrorPageStatistics();

    public static ErrorPageStatistics getInstance() {
        return INSTANCE;
    }

    public void recordAppSoldOut(String packageName) {
        StatisticsManager.getInstance().recordRpkEvent(null, null, EVENT_APP_SOLD_OUT, false, packageName);
    }
}
