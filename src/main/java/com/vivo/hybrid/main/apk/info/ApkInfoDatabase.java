/*
 * Opens the ApkInfo.db SQLite database as a process-wide singleton and creates the apk_info table
 * whose columns ApkInfoBean reads and writes.
 */
package com.vivo.hybrid.main.apk.info;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ApkInfoDatabase extends org.brivirel.common.BaseDatabaseHelper {

    public static final String DATABASE = "ApkInfo.db";
    public static final int VERSION = 1;
    public static final String TABLE = "apk_info";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance; the
     * Context from the first call is the one kept.
     */
    private static volatile ApkInfoDatabase instance = null;

    public static ApkInfoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkInfoDatabase.class) {
                if (instance == null) {
                    instance = new ApkInfoDatabase(context);
                }
            }
        }
        return instance;
    }

    private ApkInfoDatabase(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pkgName has no unique constraint, so one row per package depends on the
        // update-then-insert order in ApkInfoCache.saveApkInfo.
        db.execSQL("CREATE TABLE " + TABLE + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "pkgName TEXT,"+
                        "downloadUrl TEXT,"+
                    "versionName TEXT,"+
                    "versionCode INTEGER,"+
                "apkMd5 TEXT,"+
                "download_id INTEGER,"+
                    "check_time INTEGER, " +
                        "slient_install INTEGER, " +
                        "apkSize INTEGER "+
                    ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
