/*
 * Defines the channelInfo table, with an appId, an expiry time and the channel text per row, and
 * creates it on the given database.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.database.sqlite.SQLiteDatabase;

public class GameChannelInfoTable {

    public static final String TABLE_NAME_CHANNEL_INFO = "channelInfo";

    /**
     * 游戏渠道号缓存有效期
     */
    public static final long EXPIRE_TIME = 15 * 24 * 3600 * 1000;

    /**
     * 建channelInfo表
     */
    private static final String CREATE_TABLE_CHANNEL_INFO = "CREATE TABLE " +
            TABLE_NAME_CHANNEL_INFO + "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",appId TEXT NOT NULL" + ",expireTime INTEGER" +
            ",channelInfo TEXT" +
            ")";

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            return;
        }
        // 游戏渠道信息缓存表
        sqLiteDatabase.execSQL(CREATE_TABLE_CHANNEL_INFO);
    }
}
