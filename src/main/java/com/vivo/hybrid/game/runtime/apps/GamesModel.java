/*
 * Stores game records and advertising channel info in the SQLite database from GameSQLiteHelper,
 * with rows matched by the appId column, which holds the package name. Write methods post their
 * work to WorkerThread.runDB, while the query methods run on the caller's thread and return
 * results directly. Both the game row and the channel row are written as an upsert: try an update,
 * and insert only when no row changed.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GamesModel {
    private static final String TAG = "GamesModel";

    /**
     * 更新App信息，如果App信息存在，则更新，否则，插入数据
     * 该方法在异步子线程中执行
     */
    public static void updateGameItem(final Context context, final GameItem gameItem) {
        if (gameItem == null) {
            return;
        }
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "updateGameItem , gameItem = " + gameItem.toJson());
                    SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    gameItem.toContentValues(values);
                    // The update is tried first so an existing row keeps its identity; an insert
                    // follows only when zero rows matched. Errors are logged and swallowed, so
                    // callers get no signal of failure.
                    int update = db.update("games", values, "appId = ? ", new String[]{gameItem.getPackageName()});
                    if (update <= 0) {
                        long insertId = db.insert("games", null, values);
                        LogUtils.logWarning(TAG, "updateGameItem insert, gameItem = " + gameItem.getPackageName() + ", insertId = " + insertId);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Only updates an existing row and never inserts, so a duration for an unknown package is
     * silently dropped. Negative durations are rejected, but zero is written.
     */
    public static void updateGameUseDuration(final Context context, final String packageName, final long duration) {
        if (TextUtils.isEmpty(packageName) || duration < 0) {
            return;
        }

        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {

                SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("lastUseDuration", duration);
                int updateCount = db.update("games", values, "appId = ? ", new String[]{packageName});

                LogUtils.logWarning(TAG, "updateGameUseDuration, appId = " + packageName + ", duration = " + duration + ", updateCount = " + updateCount);
            }
        });
    }

    /**
     * Returns null when no row matches or the query throws. If several rows share the appId, the
     * loop keeps the last one read.
     */
    public static GameItem queryGameItem(Context context, String packageName) {
        GameItem gameItem = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("games", null, "appId = ? ", new String[]{packageName}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    gameItem = GameItem.generateGameItem(cursor);
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        } finally {
            FileUtils2.closeQuietly(cursor);
        }
        return gameItem;
    }

    public static void deleteAppItem(final Context context, final GameItem appItem) {
        if (context == null || appItem == null) {
            return;
        }

        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                    //返回：
                    //如果 whereClause 为null，返回 0，否则返回删除的行数
                    int delete = db.delete("games", "appId = ? ", new String[]{appItem.getPackageName()});
                    LogUtils.logWarning(TAG, "deleteGameItem, appItem = " + appItem.getPackageName() + ", delete = " + delete);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "deleteAppItem failed", e);
                }
            }
        });
    }

    /**
     * Convenience overload that includes virtual package names as extra keys.
     */
    public static Map<String, GameItem> queryAllGamesSync(Context context) {
        return queryAllGamesSync(context, true);
    }

    /**
     * Each item is keyed by its package name and, when isShowVirtualApp is set and a virtual name
     * exists, also by that name, so one GameItem can appear under two keys. Returns null, not an
     * empty map, when the table is empty or the query fails.
     */
    public static Map<String, GameItem> queryAllGamesSync(Context context, boolean isShowVirtualApp) {
        Map<String, GameItem> appItemMap = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("games", null, null, null, null, null, null);
            GameItem gameItem = null;

            if (cursor != null && cursor.getCount() > 0) {
                appItemMap = new HashMap<String, GameItem>();

                while (cursor.moveToNext()) {
                    gameItem = GameItem.generateGameItem(cursor);
                    if (gameItem != null) {
                        appItemMap.put(gameItem.getPackageName(), gameItem);

                        if (isShowVirtualApp && !TextUtils.isEmpty(gameItem.getVirtualPackageName())) {
                            appItemMap.put(gameItem.getVirtualPackageName(), gameItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "queryAllAppsSync failed", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }

        return appItemMap;
    }



    /************ AD ***********/
    public static void updateGameADChannelInfo(final Context context, String appId, String channelInfo) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LogUtils.logWtf(TAG, "updateGameADChannelInfo failed appId is empty");
            return;
        }
        if (TextUtils.isEmpty(channelInfo)) {
            LogUtils.logWtf(TAG, "updateGameADChannelInfo failed channelInfo is empty");
            return;
        }

        final String updateAppId = appId;
        final String updateChannelInfo = channelInfo;


        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {

                ContentValues values = new ContentValues();
                // Entries expire 15 days after writing: 15 * 86400 * 1000 = 1,296,000,000 ms added
                // to now. The long literal keeps the product in long arithmetic.
                values.put("expireTime", System.currentTimeMillis() + 15 * 86400 * 1000L);
                values.put("channelInfo", updateChannelInfo);

                SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                int updateCount = db.update("channelInfo", values, "appId = ?", new String[]{updateAppId});

                LogUtils.logWarning(TAG, "updateGameADChannelInfo, appId = " + updateAppId + ", updateCount = " + updateCount);

                if (updateCount <= 0) {
                    // appId is added only for the insert, since the update already selects the row
                    // by it.
                    values.put("appId", updateAppId);
                    long insertId = db.insert("channelInfo", null, values);
                    LogUtils.logWarning(TAG, "insert GameADChannelInfo, appId = " + updateAppId + ", insertId = " + insertId);
                }
            }
        });
    }

    /**
     * Returns the channel info of the first unexpired row for appId. An empty string is returned
     * when every row has expired, none exists, or the query throws.
     */
    public static String queryGameChannelInfo(Context context, String appId) {
        String channelInfo = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("channelInfo", null, "appId = ?", new String[]{appId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"));
                    if (expireTime < System.currentTimeMillis()) {
                        continue;
                    }

                    channelInfo = cursor.getString(cursor.getColumnIndex("channelInfo"));
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "queryGameChannelInfo failed", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }

        return channelInfo;
    }
}
