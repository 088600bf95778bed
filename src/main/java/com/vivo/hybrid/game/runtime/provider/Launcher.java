package com.vivo.hybrid.game.runtime.provider;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.logging.LogUtils;

import java.util.List;

/**
 * The table of launcher slots: each slot is one ":Game<id>" process, GamePay$UnionActivity<id> and
 * AliveSubService<id>, so the ids run from 0 to LAUNCHER_COUNT - 1. A slot holds the appId last
 * selected into it and, while its app is in the foreground, the time it became active (else 0).
 */
public class Launcher {
    private static final String TAG = "Launcher";

    private static final String DB_NAME = "game_launcher.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "launcher";
    public static final int LAUNCHER_COUNT = 5;

    private static DbHelper sHelper;

    public static class LauncherInfo {
        public int id;
        public String pkg;
        public long activeAt;
        public boolean isAlive;
        public int appType;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + LauncherColumns._ID + " INTEGER PRIMARY KEY,"
                    + LauncherColumns.APP_ID + " TEXT," + LauncherColumns.BORN_AT + " INTEGER DEFAULT 0,"
                    + LauncherColumns.ACTIVE_AT + " INTEGER DEFAULT 0," + LauncherColumns.PID
                    + " INTEGER DEFAULT 0," + LauncherColumns.IS_ALIVE + " INTEGER DEFAULT 0,"
                    + LauncherColumns.APP_TYPE + " INTEGER DEFAULT 0)");
            for (int i = 0; i < LAUNCHER_COUNT; i++) {
                ContentValues values = new ContentValues();
                values.put(LauncherColumns._ID, i);
                db.insert(TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sHelper == null) {
            sHelper = new DbHelper(context.getApplicationContext());
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The slot that holds {@code pkg}; else the slot not in the foreground that was used least
     * recently (an empty one first), now given to {@code pkg}. Null when every slot is in the
     * foreground or the table cannot be read.
     */
    public static synchronized LauncherInfo select(Context context, String pkg) {
        LauncherInfo info = getLauncherInfo(context, pkg);
        if (info != null) {
            return info;
        }
        try {
            SQLiteDatabase db = getDatabase(context);
            Cursor cursor = db.query(TABLE, null, LauncherColumns.ACTIVE_AT + "=0", null, null, null,
                    LauncherColumns.APP_ID + " IS NOT NULL, " + LauncherColumns.BORN_AT + " ASC", "1");
            try {
                if (cursor.moveToFirst()) {
                    info = read(context, cursor);
                }
            } finally {
                cursor.close();
            }
            if (info == null) {
                LogUtils.logWarning(TAG, "select: no free launcher for " + pkg);
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(LauncherColumns.APP_ID, pkg);
            values.put(LauncherColumns.BORN_AT, System.currentTimeMillis());
            values.put(LauncherColumns.APP_TYPE, 0);
            db.update(TABLE, values, LauncherColumns._ID + "=?", new String[] {String.valueOf(info.id)});
            info.pkg = pkg;
            info.appType = 0;
        } catch (Exception e) {
            LogUtils.logError(TAG, "select failed", e);
            return null;
        }
        return info;
    }

    public static LauncherInfo getLauncherInfo(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return query(context, LauncherColumns.APP_ID + "=?", pkg);
    }

    public static LauncherInfo getLauncherInfo(Context context, int id) {
        return query(context, LauncherColumns._ID + "=?", String.valueOf(id));
    }

    /**
     * Marks the slot of {@code pkg} as in the foreground. False when no slot holds {@code pkg}.
     */
    public static boolean active(Context context, String pkg, int appType) {
        ContentValues values = new ContentValues();
        values.put(LauncherColumns.ACTIVE_AT, System.currentTimeMillis());
        values.put(LauncherColumns.IS_ALIVE, 1);
        values.put(LauncherColumns.APP_TYPE, appType);
        return update(context, pkg, values);
    }

    /**
     * Takes the slot of {@code pkg} out of the foreground. False when no slot holds {@code pkg}.
     */
    public static boolean inactive(Context context, String pkg) {
        ContentValues values = new ContentValues();
        values.put(LauncherColumns.ACTIVE_AT, 0);
        return update(context, pkg, values);
    }

    private static boolean update(Context context, String pkg, ContentValues values) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            return getDatabase(context).update(TABLE, values, LauncherColumns.APP_ID + "=?",
                    new String[] {pkg}) > 0;
        } catch (Exception e) {
            LogUtils.logError(TAG, "update failed", e);
            return false;
        }
    }

    private static LauncherInfo query(Context context, String selection, String arg) {
        try {
            Cursor cursor = getDatabase(context).query(TABLE, null, selection, new String[] {arg},
                    null, null, null);
            try {
                return cursor.moveToFirst() ? read(context, cursor) : null;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "query failed", e);
            return null;
        }
    }

    private static LauncherInfo read(Context context, Cursor cursor) {
        LauncherInfo info = new LauncherInfo();
        info.id = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherColumns._ID));
        info.pkg = cursor.getString(cursor.getColumnIndexOrThrow(LauncherColumns.APP_ID));
        info.activeAt = cursor.getLong(cursor.getColumnIndexOrThrow(LauncherColumns.ACTIVE_AT));
        info.appType = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherColumns.APP_TYPE));
        info.isAlive = isProcessAlive(context, LauncherManager.getLauncherProcessName(context, info.id));
        return info;
    }

    private static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (processName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
