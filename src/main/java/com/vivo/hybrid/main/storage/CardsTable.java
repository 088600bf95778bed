/*
 * Creates the cards table if it is absent and does nothing for a null database; rerunning it
 * leaves an existing table and its rows unchanged.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class CardsTable {
    public static void createTable(SQLiteDatabase db) {
        if (db == null) return;
        // Columns other than the autoincrement _id carry no constraints or defaults, so appId and
        // cardPath may repeat or be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS cards(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "appId TEXT," +
                "cardPath TEXT," +
                "cardInfo TEXT," +
                "hasUpdate INTEGER," +
                "cardVersion INTEGER," +
                "lastUseTime INTEGER," +
                "installTime INTEGER," +
                "minEngineVersion INTEGER," +
                "hybridParam TEXT," +
                "iconUrl TEXT," +
                "cardName TEXT," +
                "cardDesc TEXT," +
                "enableFold INTEGER," +
                "downloaduri TEXT)");
    }
}
