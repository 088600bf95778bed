package com.vivo.hybrid.game.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.runtime.apps.GameSQLiteHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static access to the "gamecards" table of GameSQLiteHelper (see GameCardTable), keyed by the
 * appId column. Writes are posted to WorkerThread.runDB; reads run on the caller's thread.
 */
public class GameCardStorage {
    private static final String TAG = "GameCardStorage";
    private static final String TABLE = "gamecards";
    private static final String WHERE_APP_ID = "appId = ? ";

    /** The stored cards by package name; null when the table is empty or cannot be read. */
    public static Map<String, GameItem> loadGameItems(Context context) {
        Map<String, GameItem> items = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                items = new HashMap<>();
                while (cursor.moveToNext()) {
                    GameItem item = GameItem.generateGameItem(cursor);
                    if (item != null) {
                        items.put(item.getPackageName(), item);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "loadGameItems failed", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }
        return items;
    }

    public static void saveGameItems(final Context context, final List<GameItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                for (GameItem item : items) {
                    upsert(db, item);
                }
            }
        });
    }

    public static void saveGameItem(final Context context, final GameItem item) {
        if (item == null) {
            return;
        }
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                upsert(GameSQLiteHelper.getInstance(context).getWritableDatabase(), item);
            }
        });
    }

    public static void updateHasUpdate(final Context context, final String appId, final boolean hasUpdate) {
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("hasUpdate", hasUpdate ? 1 : 0);
                    GameSQLiteHelper.getInstance(context).getWritableDatabase()
                            .update(TABLE, values, WHERE_APP_ID, new String[]{appId});
                } catch (Exception e) {
                    LogUtils.logError(TAG, "updateHasUpdate failed", e);
                }
            }
        });
    }

    public static void deleteGameItem(final Context context, final GameItem item) {
        if (item == null) {
            return;
        }
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = GameSQLiteHelper.getInstance(context).getWritableDatabase()
                            .delete(TABLE, WHERE_APP_ID, new String[]{item.getPackageName()});
                    LogUtils.logWarning(TAG, "deleteGameItem " + item.getPackageName() + ", delete = " + count);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "deleteGameItem failed", e);
                }
            }
        });
    }

    /** Updates the row of the item's package, or inserts one when there is none. */
    private static void upsert(SQLiteDatabase db, GameItem item) {
        try {
            ContentValues values = new ContentValues();
            item.toContentValues(values);
            int updated = db.update(TABLE, values, WHERE_APP_ID, new String[]{item.getPackageName()});
            if (updated <= 0) {
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "save " + item.getPackageName() + " failed", e);
        }
    }
}
