/*
 * Column and table names for the key-value storage table. BaseColumns adds the _ID and _COUNT
 * names.
 */
package com.vivo.hybrid.game.feature.storage.data;

import android.provider.BaseColumns;

/**
 * Define table columns
 */
public class Columns implements BaseColumns {

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String TABLE_NAME = "localstorage";
}
