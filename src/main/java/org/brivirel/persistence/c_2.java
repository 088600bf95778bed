package org.brivirel.persistence;

import android.content.Context;

/**
 * The platform's own database, served by HybridProvider beside the host's (TrafficDbHelper ...);
 * its tables register themselves with a(table).
 */
public class c_2 extends a_2 {
    private static final String DB_NAME = "hybrid.db";
    private static final int DB_VERSION = 1;

    public c_2(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        a(new org.brivirel.g.b_2(this));
    }
}
