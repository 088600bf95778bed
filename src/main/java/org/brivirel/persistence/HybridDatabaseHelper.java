package org.brivirel.persistence;

import android.content.Context;

/**
 * The platform's own database, served by HybridProvider beside the host's (TrafficDbHelper ...);
 * its tables register themselves with addTable(table).
 */
public class HybridDatabaseHelper extends AbstractDatabase {
    private static final String DB_NAME = "hybrid.db";
    private static final int DB_VERSION = 1;

    public HybridDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        addTable(new org.brivirel.g.PermissionTable(this));
    }
}
