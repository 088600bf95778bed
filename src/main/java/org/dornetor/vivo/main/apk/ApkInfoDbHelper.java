/*
 * Gives a single shared SQLite helper for ApkInfo.db at schema version 1 and creates the apk_info
 * table that ApkInfoCache reads and writes.
 */
package org.dornetor.vivo.main.apk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.brivirel.common.BaseDatabaseHelper;

public class ApkInfoDbHelper extends BaseDatabaseHelper {

    private static volatile ApkInfoDbHelper instance;

    private ApkInfoDbHelper(Context context) {
        super(context, "ApkInfo.db", null, 1);
    }

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept and
     * later ones are ignored.
     */
    public static ApkInfoDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkInfoDbHelper.class) {
                if (instance == null) {
                    instance = new ApkInfoDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE apk_info" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pkgName TEXT," +
            "downloadUrl TEXT," +
            "versionName TEXT," +
            "versionCode INTEGER," +
            "apkMd5 TEXT," +
            "download_id INTEGER," +
            "check_time INTEGER, " +
            "slient_install INTEGER, " +
            "apkSize INTEGER " +
            ")";
        db.execSQL(sql);
    }

    /**
     * onUpgrade does nothing, so raising the version alone leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // NOOP
    }
}
