/*
 * Opens the report database, at version 4 by default, and owns its single table of report URLs
 * with request, position, level, reason and retry data. Any schema version change, up or down,
 * drops the table and recreates it empty, so stored reports are lost. Errors while creating or
 * dropping the table are logged, not thrown.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.mobilead.util.Logger;

public class ReportDbHelper extends SQLiteOpenHelper {

    public ReportDbHelper(Context context) {
        // The application context keeps the helper from holding an activity.
        this(context.getApplicationContext(), "vivoopenadsdk.db");
    }

    public ReportDbHelper(Context context, String name) {
        this(context, name, 4);
    }

    public ReportDbHelper(Context context, String name, int newVersion) {
        this(context, name, null, newVersion);
    }

    public ReportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int newVersion) {
        super(context, name, factory, newVersion);
    }

    private void createReportTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS vivo_report_url (id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT,coop varchar[20],create_time LONG,reqId TEXT,posId TEXT,level int,third_report int,reason TEXT,report_flag varchar[1],retry_time INTEGER);");
    }

    private void dropReportTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS vivo_report_url");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("DBHelper", "dropAllTable..., error: " + e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.warn("DBHelper", "onCreate(SQLiteDatabase db)");
        try {
            createReportTable(db);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("DBHelper", "onCreate Error...");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn("DBHelper", "onDowngrade version from " + oldVersion + " to " + newVersion);
        // SQLiteOpenHelper calls onDowngrade only when the stored version is higher, so this guard
        // always passes there.
        if (newVersion < oldVersion) {
            dropReportTable(db);
            // Recreation goes through onCreate, so a failed drop is logged and creation then
            // leaves any existing table as it is.
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn("DBHelper", "onUpgrade version from " + oldVersion + " to " + newVersion);
        if (newVersion > oldVersion) {
            dropReportTable(db);
            onCreate(db);
        }
    }
}
