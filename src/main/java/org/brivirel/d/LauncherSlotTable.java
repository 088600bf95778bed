package org.brivirel.d;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * The launcher slots of the quick apps: five launcher processes (":Launcher0" to ":Launcher4"),
 * each running one app at a time. obtainSlot(context, appId) gives the app its slot (the one it holds, else
 * the free slot used least recently, an empty one first); findSlot(context, appId) and getSlot(context, id) only
 * look a slot up. LauncherSlot is one slot: id its id, appId the app, alive whether its process runs, activeAt when it came
 * to the foreground (0 when it is not there), appType the app's type, pip whether it shows
 * picture-in-picture, which setPip(context, appId, pip) marks.
 */
public class LauncherSlotTable {
    private static final String TAG = "LauncherManager";
    private static final String DB_NAME = "launcher.db";
    private static final String TABLE = "launcher";
    private static final int LAUNCHER_COUNT = 5;

    private static SQLiteOpenHelper sHelper;

    public static class LauncherSlot {
        public int id;
        public String appId;
        public boolean alive;
        public long activeAt;
        public int appType;
        public boolean pip;

        public LauncherSlot() {
        }

        public LauncherSlot(int id, String appId, boolean alive, long activeAt, int appType) {
            this.id = id;
            this.appId = appId;
            this.alive = alive;
            this.activeAt = activeAt;
            this.appType = appType;
        }
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, appId TEXT,"
                            + " activeAt INTEGER NOT NULL DEFAULT 0, bornAt INTEGER NOT NULL DEFAULT 0,"
                            + " pip INTEGER NOT NULL DEFAULT 0)");
                    for (int i = 0; i < LAUNCHER_COUNT; i++) {
                        ContentValues values = new ContentValues();
                        values.put("_id", i);
                        db.insert(TABLE, null, values);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized LauncherSlot obtainSlot(Context context, String appId) {
        LauncherSlot info = findSlot(context, appId);
        if (info != null || TextUtils.isEmpty(appId)) {
            return info;
        }
        try {
            SQLiteDatabase db = getDatabase(context);
            Cursor cursor = db.query(TABLE, null, "activeAt=0", null, null, null,
                    "appId IS NOT NULL, bornAt ASC", "1");
            try {
                if (cursor.moveToFirst()) {
                    info = read(context, cursor);
                }
            } finally {
                cursor.close();
            }
            if (info == null) {
                Log.w(TAG, "no free launcher for " + appId);
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("appId", appId);
            values.put("bornAt", System.currentTimeMillis());
            db.update(TABLE, values, "_id=?", new String[] {String.valueOf(info.id)});
            info.appId = appId;
        } catch (Exception e) {
            Log.e(TAG, "select failed", e);
            return null;
        }
        return info;
    }

    /** Marks whether appId's launcher shows picture-in-picture; false when no slot holds it. */
    public static synchronized boolean setPip(Context context, String appId, boolean pip) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("pip", pip ? 1 : 0);
            return getDatabase(context).update(TABLE, values, "appId=?", new String[] {appId}) > 0;
        } catch (Exception e) {
            Log.e(TAG, "set pip failed", e);
            return false;
        }
    }

    public static LauncherSlot findSlot(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return query(context, "appId=?", appId);
    }

    public static LauncherSlot getSlot(Context context, int launcherId) {
        return query(context, "_id=?", String.valueOf(launcherId));
    }

    private static LauncherSlot query(Context context, String selection, String arg) {
        try {
            Cursor cursor = getDatabase(context).query(TABLE, null, selection, new String[] {arg},
                    null, null, null);
            try {
                return cursor.moveToFirst() ? read(context, cursor) : null;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
            return null;
        }
    }

    private static LauncherSlot read(Context context, Cursor cursor) {
        LauncherSlot info = new LauncherSlot();
        info.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        info.appId = cursor.getString(cursor.getColumnIndexOrThrow("appId"));
        info.activeAt = cursor.getLong(cursor.getColumnIndexOrThrow("activeAt"));
        info.pip = cursor.getInt(cursor.getColumnIndexOrThrow("pip")) != 0;
        info.alive = isProcessAlive(context, LauncherClients.getProcessName(context, info.id));
        return info;
    }

    private static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                am == null ? null : am.getRunningAppProcesses();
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
