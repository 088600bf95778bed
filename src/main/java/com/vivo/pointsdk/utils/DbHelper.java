package com.vivo.pointsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.pointsdk.bean.ActionBean;

import java.util.List;
import java.util.Map;

/**
 * The SDK's record of reported actions: every sent action, and per action and user the id pairs
 * (event id and time) last sent. Rows older than seven days are cleaned up.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pointsdk_actions.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_ACTIONS = "actions";
    private static final String TABLE_RECORDS = "action_records";
    private static final long EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static volatile DbHelper sInstance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DbHelper.class) {
                if (sInstance == null) {
                    sInstance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ACTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action_id TEXT, event_id TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action_id TEXT, openid TEXT, event_id TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
        onCreate(db);
    }

    public void insertActions(SQLiteDatabase db, List<?> actions) {
        if (actions == null) {
            return;
        }
        for (Object item : actions) {
            if (!(item instanceof ActionBean)) {
                continue;
            }
            ActionBean action = (ActionBean) item;
            ContentValues values = new ContentValues();
            values.put("action_id", action.getActionId());
            values.put("event_id", action.getEventId());
            values.put("timestamp", action.getTimestamp());
            db.insert(TABLE_ACTIONS, null, values);
        }
    }

    public void cleanUpExpired(SQLiteDatabase db) {
        String[] args = {String.valueOf(System.currentTimeMillis() - EXPIRE_MILLIS)};
        db.delete(TABLE_ACTIONS, "timestamp < ?", args);
        db.delete(TABLE_RECORDS, "timestamp < ?", args);
    }

    /**
     * Replaces the id pairs kept for this action and user.
     */
    public void saveActionRecord(SQLiteDatabase db, String actionId, String openid, Map<?, ?> pairs) {
        db.delete(TABLE_RECORDS, "action_id = ? AND openid = ?",
                new String[]{String.valueOf(actionId), String.valueOf(openid)});
        if (pairs == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : pairs.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("action_id", actionId);
            values.put("openid", openid);
            values.put("event_id", String.valueOf(entry.getKey()));
            Object time = entry.getValue();
            values.put("timestamp", time instanceof Long ? (Long) time : System.currentTimeMillis());
            db.insert(TABLE_RECORDS, null, values);
        }
    }

    public void deleteActionRecords(SQLiteDatabase db, String actionId, String openid) {
        db.delete(TABLE_RECORDS, "action_id = ? AND openid = ?",
                new String[]{String.valueOf(actionId), String.valueOf(openid)});
        db.delete(TABLE_ACTIONS, "action_id = ?", new String[]{String.valueOf(actionId)});
    }
}
