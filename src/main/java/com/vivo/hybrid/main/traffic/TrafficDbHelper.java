/*
 * Provides a single, lazily created database, traffics.db at version 1, that holds the
 * TrafficRecordProvider table.
 */
package com.vivo.hybrid.main.traffic;

import android.content.Context;

public class TrafficDbHelper extends org.brivirel.persistence.AbstractDatabase {
    private static volatile TrafficDbHelper instance;

    public static TrafficDbHelper getInstance(Context context) {
        // Double-checked locking on the volatile field creates the helper once; later calls ignore
        // their context argument.
        if (instance == null) {
            synchronized (TrafficDbHelper.class) {
                if (instance == null) {
                    instance = new TrafficDbHelper(context);
                }
            }
        }
        return instance;
    }

    private TrafficDbHelper(Context context) {
        super(context, "traffics.db", null, 1);
        addTable(new TrafficRecordProvider(this));
    }
}
