/*
 * Records which source ids each appId has been launched from, in the launchSource table, and reads
 * those links back. addGameLaunchSource writes on WorkerThread.runDB, so it returns before the row
 * exists. The two query methods run on the calling thread. They return null, not an empty list,
 * when there are no rows or the input is rejected. dataMigration runs inside a schema upgrade on
 * the database being upgraded. It links every non-empty appId in the games table to the hybrid
 * package name.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

class GameLaunchSourceModel {
    private static final String HYBRID_PKG = "com.vivo.hybrid";
    private static final String TAG = "GameLaunchSourceModel";

    static void addGameLaunchSource(final Context context, final String appId, final String sourceId) {
        LogUtils.logInfo(TAG, "addGameLaunchSource appId:" + appId + ",sourceId:" + sourceId);
        if (z.a(appId)) {
            return;
        }
        // The duplicate check and the insert happen in the same runnable, after this method has
        // already returned.
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                    Cursor cursor = null;
                    // launchSource has no unique constraint, so this lookup of the exact appId and
                    // source_id pair is what keeps a pair from being stored twice.
                    try {
                        cursor = db.query(GameLaunchSourceTable.TABLE_NAME, null,
                                "appId = ? AND source_id = ?",
                                new String[]{appId, sourceId}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            LogUtils.logInfo(TAG, "addGameLaunchSource appId:" + appId + ",sourceId:" + sourceId + " exist");
                            return;
                        }
                    } finally {
                        // Closes the cursor even on the early return for an existing pair, before
                        // the insert runs.
                        FileUtils2.closeQuietly(cursor);
                    }
                    ContentValues values = new ContentValues();
                    values.put("appId", appId);
                    values.put("source_id", sourceId);
                    long insertId = db.insert(GameLaunchSourceTable.TABLE_NAME, null, values);
                    LogUtils.logInfo(TAG, "addGameLaunchSource,  insertId = " + insertId);
                } catch (Exception e) {
                    LogUtils.logInfo(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the appIds linked to sourceId. The result is null if z.a(sourceId) holds, if there
     * are no rows, or if opening or querying fails. If a failure happens partway through the read,
     * the ids collected so far are returned.
     */
    static List<String> queryGameLaunchSource(Context context, String sourceId) {
        List<String> items = null;
        LogUtils.logInfo(TAG, "queryGameLaunchSource sourceId:" + sourceId);
        if (z.a(sourceId)) {
            return items;
        }
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(GameLaunchSourceTable.TABLE_NAME, new String[]{"appId"},
                        "source_id = ?", new String[]{sourceId}, null, null, null);
                // getCount() > 0 means the loop adds at least one id, so a non-null result is
                // never empty unless a failure cuts the read short.
                if (cursor != null && cursor.getCount() > 0) {
                    items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        items.add(cursor.getString(cursor.getColumnIndex("appId")));
                    }
                }
                return items;
            } finally {
                FileUtils2.closeQuietly(cursor);
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        }
        return items;
    }

    /**
     * Lists the appId of every row, whatever its source. An appId linked to two sources therefore
     * appears twice.
     */
    static List<String> queryAllGameLaunchSource(Context context) {
        List<String> items = null;
        LogUtils.logInfo(TAG, "queryAllGameLaunchSource...");
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(GameLaunchSourceTable.TABLE_NAME, new String[]{"appId"},
                        null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        items.add(cursor.getString(cursor.getColumnIndex("appId")));
                    }
                }
                return items;
            } finally {
                FileUtils2.closeQuietly(cursor);
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        }
        return items;
    }

    /**
     * Uses the database passed in instead of asking GameSQLiteHelper for one, because it runs
     * inside onUpgrade's open transaction.
     */
    static void dataMigration(SQLiteDatabase db) {
        LogUtils.logInfo(TAG, "dataMigration start");
        List<String> items = null;
        Cursor cursor = null;
        try {
            cursor = db.query(
                    GameTable.TABLE_NAME_GAMES,
                    new String[]{"appId"},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                LogUtils.logInfo(TAG, "dataMigration cursor count: " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String appId = cursor.getString(cursor.getColumnIndex("appId"));
                        // Null or empty ids are dropped; a null would fail the NOT NULL appId
                        // column in launchSource.
                        if (!TextUtils.isEmpty(appId)) {
                            items.add(appId);
                        }
                    }
                    LogUtils.logInfo(TAG, "dataMigration items size: " + items.size());
                }
            }
        } catch (Exception e) {
            // A failed read is only logged. Any ids gathered before the failure are still migrated
            // below.
            LogUtils.logError(TAG, "dataMigration failed", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }

        try {
            if (items != null && items.size() > 0) {
                LogUtils.logInfo(TAG, "dataMigration size: " + items.size());
                for (String appId: items) {
                    GameAppManager.getInstance().addGameLaunchSource(appId, HYBRID_PKG);
                    ContentValues values = new ContentValues();
                    values.put("appId", appId);
                    values.put("source_id", HYBRID_PKG);
                    // Inserts directly on the upgrade database, without the duplicate lookup that
                    // addGameLaunchSource performs.
                    db.insert(GameLaunchSourceTable.TABLE_NAME, null, values);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "dataMigration failed", e);
        }
    }
}
