package org.brivirel.j;

import org.brivirel.tracking.StatisticsManager;

/** Error page statistics: d(pkg) records that the app pkg was shown as taken off the shelves. */
public class h {
    private static final String EVENT_APP_SOLD_OUT = "appSoldOut";
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public void d(String packageName) {
        StatisticsManager.getInstance().recordRpkEvent(null, null, EVENT_APP_SOLD_OUT, false, packageName);
    }
}
