/*
 * Stores JavaScript error stacks in the jsstack table, one row per hash with an occurrence count,
 * and uploads them in a batch through DataSender. All saving and sending is posted to one
 * background HandlerThread started in the static initializer, so tasks run one at a time in the
 * order posted. Each task is wrapped so that a thrown error is logged and does not stop the
 * thread. Sending is throttled to once every ten minutes using a timestamp in AppPrefs, and each
 * send empties the table. sendJsErrorData is public and runs on the caller's thread when called
 * directly.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vivo.datasender.DataSender;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js crash report.<br/>
 */
public class JsStackModel {
    private static final String TAG = "JsStackModel";
    private static final String TABLE = "jsstack";
    private static final String COLUMN_HASH = "hash";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_TIMES = "times";

    private static final long STACK_NOTIFY_MIN_TIME_DELAY_MILLS = 10 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * The worker thread is started once per class load and is never quit; every database task in
     * this class runs on it.
     */
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("JsStack");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 上报js堆栈
     */
    public static void reportJsError(Context context, String hash, String data) {
        // A null context or an empty hash or data is dropped silently, since saveToDatabase cannot
        // store an entry without a hash.
        if (context == null || TextUtils.isEmpty(data) || TextUtils.isEmpty(hash)) {
            return;
        }
        final JsStackEntry task = new JsStackEntry();
        task.hash = hash;
        task.data = data;
        saveAndSendStack(context, task);
    }

    /**
     * 存储并上报JS堆栈
     */
    public static void saveAndSendStack(final Context context, final JsStackEntry entry) {
        if (entry == null) {
            return;
        }
        // The save comes before the send in the same task. A new stack is therefore stored before
        // the throttle check, and if throttled it waits in the table for a later send.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                entry.saveToDatabase(context);
                sendJsErrorData(context);
            }
        });
    }

    /**
     * Triggers a send without a new stack, for example to flush stacks that the throttle held back
     * earlier.
     */
    public static void postSendJsErrorData(final Context context) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                sendJsErrorData(context);
            }
        });
    }

    /**
     * try to notify js stack
     */
    public static void sendJsErrorData(Context context) {
        long now = System.currentTimeMillis();
        long lastTime = AppPrefs.getLastJsErrorDataNotifyTime(context);
        // A lastTime of 0 means no send yet, so the throttle is skipped. For example, after a send
        // at 12:00, a call at 12:09 returns early and one at 12:10 goes ahead.
        if (lastTime > 0 && (now - lastTime) < STACK_NOTIFY_MIN_TIME_DELAY_MILLS) {
            Logger.info(TAG, "tryToSendJsErrorData time limited");
            return;
        }
        List<JsStackEntry> list = queryStacks(context);
        if (ListUtils.isEmpty(list)) {
            Logger.info(TAG, "tryToSendJsErrorData no histroy data");
            return;
        }
        List<String> dataList = new ArrayList<String>();
        for (JsStackEntry entry : list) {
            try {
                // toJsonWithTimes catches JSONException and returns null, so data that is not JSON
                // with a "dt" object adds null to the list rather than throwing.
                dataList.add(entry.toJsonWithTimes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "tryToSendJsErrorData data:" + dataList);
        DataSender.getInstance(context).sendData(1000, dataList);
        // The timestamp is saved and every row is deleted right after sendData is called, so
        // nothing is kept here for a retry.
        AppPrefs.setLastJsErrorDataNotifyTime(context, now);
        clearStacks(context);
    }

    private static List<JsStackEntry> queryStacks(Context context) {
        List<JsStackEntry> list = null;
        SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        // Reads every row. Returns null rather than an empty list when the table has no rows,
        // which the caller handles with ListUtils.isEmpty.
        Cursor cursor = writableDatabase.query(TABLE, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    list = new ArrayList<JsStackEntry>();
                    while (cursor.moveToNext()) {
                        JsStackEntry entry = readStack(cursor);
                        if (entry != null) {
                            list.add(entry);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    private static void clearStacks(Context context) {
        SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        writableDatabase.delete(TABLE, null, null);
    }

    private static JsStackEntry readStack(Cursor cursor) {
        JsStackEntry entry = new JsStackEntry();
        entry.data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
        entry.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
        entry.times = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMES));
        return entry;
    }

    /**
     * One stored stack: hash is the key used to merge repeats, data is the JSON payload, and times
     * counts how often the hash was saved.
     */
    static class JsStackEntry {
        String data = "";
        String hash = "";
        int times = 1;

        public void saveToDatabase(Context context) {
            if (TextUtils.isEmpty(hash)) {
                return;
            }
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            try {
                if (db != null) {
                    db.beginTransaction();
                    // The current count is read inside the same transaction before writing, so a
                    // stored 3 becomes 4, and a hash with no row gets 1.
                    updateHashTimes(db);
                    ContentValues values = toContentValues();
                    // Update first, insert only if no row matched. This keeps one row per hash
                    // even though the table has no unique constraint, and newer data replaces
                    // older data for that hash.
                    int updateRow = db.update(TABLE, values, COLUMN_HASH + " = ? ", new String[]{hash});
                    if (updateRow <= 0) {
                        db.insert(TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } else {
                    Logger.error(TAG, "db is null saveStack fail!");
                }
            } catch (Exception e) {
                Logger.warn(TAG, "saveStack fail!", e);
            } finally {
                if (db != null) {
                    // If setTransactionSuccessful was not reached because of an exception,
                    // endTransaction rolls back the count update and insert.
                    db.endTransaction();
                }
            }
        }

        private void updateHashTimes(SQLiteDatabase db) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE, new String[]{COLUMN_TIMES}, COLUMN_HASH + " = ? ",
                        new String[]{hash}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    times = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMES)) + 1;
                } else {
                    times = 1;
                }
            } catch (Exception e) {
                // If the query fails, times keeps its prior value, which is 1 for an entry built
                // by reportJsError.
                Logger.warn(TAG, "installHashTimes fail!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Puts the occurrence count into the payload's "dt" object, so the uploaded JSON reports
         * how many times this stack was seen.
         */
        private String toJsonWithTimes() {
            try {
                JSONObject root = new JSONObject(data);
                JSONObject jsonObject = root.getJSONObject("dt");
                jsonObject.put("times", times);
                return root.toString();
            } catch (JSONException e) {
                Logger.warn(TAG, "toLogSystemData fail!", e);
            }
            return null;
        }

        private ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, data);
            values.put(COLUMN_HASH, hash);
            values.put(COLUMN_TIMES, times);
            return values;
        }
    }

    private static void postToWorker(Runnable command) {
        if (command == null) {
            return;
        }
        handler.post(new NoErrorRunnableWrapper(command));
    }

    static class NoErrorRunnableWrapper implements Runnable {
        private Runnable task;

        NoErrorRunnableWrapper(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task == null) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                Logger.warn(TAG, "NoErrorRunnableWrapper fail!", e);
            }
        }
    }
}
