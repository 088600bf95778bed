/*
 * Holds the name and columns of the per-card traffic table and creates it, either with or without
 * networkType. addNetworkTypeColumn brings the older shape up to the full one. The column
 * constants must match the literal names in the SQL. Each method does nothing when db is null.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * card traffic table.<br/>
 * Column:包名，路径，版本号, 当天累计流量，当天请求数, 开始日期<br/>
 */
class CardTrafficTable {
    // table name
    protected static final String TABLE_NAME = "cardTraffic";
    // column
    protected static final String CARD_PACKAGE = "cardPackage";
    protected static final String CARD_PATH = "cardPath";
    protected static final String CARD_VERSION = "cardVersion";
    protected static final String CARD_TRAFFIC = "cardTraffic";
    protected static final String REQUEST_COUNT = "requestCount";
    protected static final String NETWORK_TYPE = "networkType";
    protected static final String START_DATE = "startDate";

    static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // The schema has no primary key or unique constraint, so nothing in the database itself
        // stops two rows from sharing package, path and network type. LONG gets NUMERIC affinity
        // under SQLite's rules, which still stores whole byte counts as integers.
        String sql = "CREATE TABLE IF NOT EXISTS cardTraffic("
                + "cardPackage TEXT,"
                + "cardPath TEXT,"
                + "cardVersion INTEGER,"
                + "cardTraffic LONG,"
                + "requestCount INTEGER,"
                + "networkType TEXT,"
                + "startDate TEXT"
                + ")";
        db.execSQL(sql);
    }

    static void createTableWithoutNetworkType(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        String sql = "CREATE TABLE IF NOT EXISTS cardTraffic("
                + "cardPackage TEXT,"
                + "cardPath TEXT,"
                + "cardVersion INTEGER,"
                + "cardTraffic LONG,"
                + "requestCount INTEGER,"
                + "startDate TEXT"
                + ")";
        db.execSQL(sql);
    }

    static void addNetworkTypeColumn(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // Unlike the CREATE statements, this has no existence guard. It must run only on a table
        // built without networkType, and existing rows get NULL in the new column.
        String sql = "ALTER TABLE cardTraffic ADD COLUMN networkType TEXT;";
        db.execSQL(sql);
    }
}
