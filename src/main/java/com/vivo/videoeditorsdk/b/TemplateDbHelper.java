/*
 * Opens the SDK's SQLite database through one lazily created helper. SQLiteOpenHelper runs
 * onCreate when the database file does not exist yet, which builds templatetable and an index on
 * install_source. It calls onUpgrade when the stored version is below DB_VERSION.
 */
package com.vivo.videoeditorsdk.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.videoeditorsdk.util.Logger;

/**
 * 数据库工具类
 */

public class TemplateDbHelper extends SQLiteOpenHelper {
    private static final String TAG = TemplateDbHelper.class.getSimpleName();
    private static final String DB_NAME = "vivovideoediorsdk.db";
    private static final int DB_VERSION = 1;
    private static TemplateDbHelper instance = null;

    private TemplateDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static TemplateDbHelper getInstance(Context context) {
        // The first caller's context is kept. Later calls return the same helper whatever context
        // they pass.
        if (null == instance) {
            instance = new TemplateDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // asset_id is UNIQUE NOT NULL, so inserting a second row with the same asset_id fails with
        // a constraint error. id INTEGER PRIMARY KEY aliases SQLite's rowid and is assigned
        // automatically when omitted.
        final String TABLE_TEMPLATE_RECORD = "CREATE TABLE templatetable (\n" +
                "id INTEGER PRIMARY KEY,\n" +
                "asset_desc TEXT,\n" +
                "asset_id TEXT UNIQUE NOT NULL,\n" +
                "asset_idx INTEGER,\n" +
                "asset_name TEXT,\n" +
                "asset_url TEXT,\n" +
                "category INTEGER,\n" +
                "expire_time INTEGER,\n" +
                "install_source INTEGER,\n" +
                "installed_time INTEGER,\n" +
                "local_path TEXT,\n" +
                "package_uri TEXT,\n" +
                "price_type TEXT,\n" +
                "sub_category INTEGER,\n" +
                "thumb_path TEXT,\n" +
                "thumb_url TEXT);\n";
        Logger.info(TAG,"create talbe: " + TABLE_TEMPLATE_RECORD);
        db.execSQL(TABLE_TEMPLATE_RECORD);
        db.execSQL("CREATE INDEX idx_install_source ON templatetable( install_source);\n");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
