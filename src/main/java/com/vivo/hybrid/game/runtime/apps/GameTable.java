/*
 * Defines the games table, where appId and appInfo are required, hasUpdate and floatButtonStyle
 * default to 0, and the time, key and display columns are optional. createTable builds it on the
 * given database and ignores a null one. GameLaunchSourceModel.dataMigration reads its appId
 * column.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.database.sqlite.SQLiteDatabase;

public class GameTable {

    public static final String TABLE_NAME_GAMES = "games";

    /**
     * 建games表
     * <p>
     * 字段说明:
     * appId: 游戏APP号
     * hasUpdate: 是否有更新
     * lastUseTime: 最后使用时间
     * installTime: 游戏安装时间
     * floatButtonStyle: 浮动按钮样式配置
     * screenAdapter: 屏幕适配模式
     * newPackageName: 新包名
     */
    private static final String CREATE_TABLE_GAMES = "CREATE TABLE " +
            TABLE_NAME_GAMES + "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",appId TEXT NOT NULL" +
            ",appInfo TEXT NOT NULL" +
            ",hasUpdate INTEGER NOT NULL DEFAULT 0" +
            ",lastUseTime INTEGER" +
            ",installTime INTEGER" +
            ",vivoId TEXT" +
            ",vivoKey TEXT" +
            ",newPackageName TEXT" +
            ",floatButtonStyle INTEGER NOT NULL DEFAULT 0" +
            ",screenAdapter INTEGER DEFAULT 0" +
            ",supportStreamDownload INTEGER" +
            ",lastUseDuration INTEGER" +
            ")";

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so running it on a database that already has
     * games throws. It is called from onCreate, which also runs after every table has been
     * dropped.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            return;
        }
        sqLiteDatabase.execSQL(CREATE_TABLE_GAMES);
    }
}
