/*
 * Defines the SQLite schema for the gamecards table, one row per game item holding its serialised
 * AppInfo, update flag, timing fields and display settings.
 */
package com.vivo.hybrid.game.card;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the table that stores game card items.
 */
public class GameCardTable {

    public static void createTable(SQLiteDatabase db) {
        // A null database is ignored.
        if (db == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        // IF NOT EXISTS lets this run on every open without failing when the table is already
        // there.
        buffer.append("CREATE TABLE IF NOT EXISTS gamecards(");
        buffer.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Only appId and appInfo are required. No constraint makes appId unique, so the schema
        // alone does not stop duplicate rows for one game.
        buffer.append("appId TEXT NOT NULL,");
        buffer.append("appInfo TEXT NOT NULL,");
        buffer.append("hasUpdate INTEGER NOT NULL DEFAULT 0,");
        buffer.append("lastUseTime INTEGER,");
        buffer.append("installTime INTEGER,");
        buffer.append("vivoId TEXT,");
        buffer.append("vivoKey TEXT,");
        buffer.append("newPackageName TEXT,");
        buffer.append("floatButtonStyle INTEGER NOT NULL DEFAULT 0,");
        buffer.append("screenAdapter INTEGER DEFAULT 0,");
        buffer.append("supportStreamDownload INTEGER,");
        buffer.append("lastUseDuration INTEGER)");
        db.execSQL(buffer.toString());
    }
}
