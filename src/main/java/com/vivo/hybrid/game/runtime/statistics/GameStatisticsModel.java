/*
 * Records and reads per-game daily usage in the game_statistics table. update adds a game's
 * duration and traffic into one row per package and day, and does the lookup and write through
 * WorkerThread's database runner instead of the caller's thread. The three readers run on the
 * calling thread and sum the stored values: for today, per day over a date range, or over all
 * time. Each covers one package, or all packages when the name is empty. Days are stored as
 * yyyyMMdd integers, so numeric order matches calendar order. Exceptions are logged and swallowed,
 * and a reader that read nothing returns null.
 */
package com.vivo.hybrid.game.runtime.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.runtime.apps.GameSQLiteHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameStatisticsModel {
    private static final String TAG = "GameStatisticsModel";

    /**
     * A null package name, or a report whose three amounts are all zero, is dropped before any
     * database work, so a no-op report never creates an empty row.
     */
    public static void update(Context context, final String pkgName, final long duration, final long wifiFlow, final long dataFlow) {
        if (pkgName == null) {
            return;
        }
        if (duration == 0 && wifiFlow == 0 && dataFlow == 0) {
            return;
        }
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    SQLiteDatabase database = GameSQLiteHelper.getInstance(context).getWritableDatabase();
                    StringBuilder selection = new StringBuilder();
                    // The selection is "appId = ? and date = ?"; it is reused for the update so
                    // that only the row just found is changed.
                    selection.append(StatisticsColumns.APP_ID).append(" = ?").append(" and ").append(StatisticsColumns.DATE).append(" = ?");
                    cursor = database.query(GameStatisticsTable.TABLE_NAME, new String[] {StatisticsColumns.DURATION, StatisticsColumns.FLOW_WIFI, StatisticsColumns.FLOW_MOBILE},
                            selection.toString(), new String[] {pkgName, String.valueOf(getCurrentDateIntValue())}, null, null, null);
                    // Read-then-write: a row that already exists for this package and today gets
                    // the new amounts added; otherwise a new row is inserted. The schema has no
                    // unique key on appId and date, so this lookup is what stops a second row
                    // being inserted for the same package and day.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            database.update(GameStatisticsTable.TABLE_NAME, getUpdateContentValues(cursor, duration, wifiFlow, dataFlow),
                                    selection.toString(), new String[] {pkgName, String.valueOf(getCurrentDateIntValue())});
                        } else {
                            database.insert(GameStatisticsTable.TABLE_NAME, null, getInsertContentValues(pkgName, duration, wifiFlow, dataFlow));
                        }
                    }
                } catch (Exception e) {
                    // On any failure the amounts from this report are not stored; the error is
                    // only logged.
                    LogUtils.logInfo(TAG, e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Reads the previous totals from the cursor's current row, so the cursor must already be
     * positioned there. Example: stored 300, 1000 and 50 plus deltas 60, 200 and 0 give 360, 1200
     * and 50. update_time is refreshed and create_time is left unchanged.
     */
    private static ContentValues getUpdateContentValues(Cursor cursor, long duration, long wifiFlow, long dataFlow) {
        ContentValues values = new ContentValues();
        long preDuration = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.DURATION));
        long preWifiFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_WIFI));
        long preDataFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_MOBILE));
        values.put(StatisticsColumns.DURATION, preDuration + duration);
        values.put(StatisticsColumns.FLOW_WIFI, preWifiFlow + wifiFlow);
        values.put(StatisticsColumns.FLOW_MOBILE, preDataFlow + dataFlow);
        values.put(StatisticsColumns.UPDATE_TIME, System.currentTimeMillis());
        return values;
    }

    /**
     * Starts today's row with the deltas as its totals and stamps both timestamps with the current
     * time.
     */
    private static ContentValues getInsertContentValues(String pkgName, long duration, long wifiFlow, long dataFlow) {
        ContentValues values = new ContentValues();
        values.put(StatisticsColumns.APP_ID, pkgName);
        values.put(StatisticsColumns.DATE, getCurrentDateIntValue());
        values.put(StatisticsColumns.DURATION, duration);
        values.put(StatisticsColumns.FLOW_WIFI, wifiFlow);
        values.put(StatisticsColumns.FLOW_MOBILE, dataFlow);
        values.put(StatisticsColumns.CREATE_TIME, System.currentTimeMillis());
        values.put(StatisticsColumns.UPDATE_TIME, System.currentTimeMillis());
        return values;
    }

    /**
     * Formats today in the device's default time zone as yyyyMMdd and parses it to an eight-digit
     * int. A parse failure returns 0, which matches no stored day.
     */
    private static int getCurrentDateIntValue() {
        String currentDateStr = DateFormat.format("yyyyMMdd", new Date()).toString();
        try {
            int currentDate = Integer.parseInt(currentDateStr);
            return currentDate;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The query groups by date and filters on a single date, so it yields at most one row; the
     * loop takes the first row and breaks. Returns null when today has no rows or an error occurs.
     */
    public static GameStatisticsInfo getTodayStatisticsData(Context context, String packageName) {
        GameStatisticsInfo gameStatisticsInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = GameSQLiteHelper.getInstance(context).getWritableDatabase();
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            selection.append(StatisticsColumns.DATE).append(" = ? ");
            selectionArgs.add(String.valueOf(getCurrentDateIntValue()));
            // An empty or null package name drops the appId filter, so today's amounts are summed
            // over every game.
            if (!TextUtils.isEmpty(packageName)) {
                selection.append(" and ").append(StatisticsColumns.APP_ID).append(" = ?");
                selectionArgs.add(packageName);
            }
            // The sums are aliased to the plain column names so that getColumnIndex below can find
            // them.
            cursor = database.query(GameStatisticsTable.TABLE_NAME, new String[] {StatisticsColumns.DATE, "sum(" + StatisticsColumns.DURATION + ") as " +
                            StatisticsColumns.DURATION, "sum(" + StatisticsColumns.FLOW_WIFI + ") as " + StatisticsColumns.FLOW_WIFI, "sum(" + StatisticsColumns.FLOW_MOBILE + ") " +
                            "as " + StatisticsColumns.FLOW_MOBILE}, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), StatisticsColumns.DATE, null,
                    StatisticsColumns.DATE);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int dateInt = cursor.getInt(cursor.getColumnIndex(StatisticsColumns.DATE));
                    long duration = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.DURATION));
                    long wifiFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_WIFI));
                    long dataFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_MOBILE));
                    gameStatisticsInfo = new GameStatisticsInfo(String.valueOf(dateInt), duration, wifiFlow, dataFlow);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gameStatisticsInfo;
    }

    /**
     * Returns one record per day that has data between startDate and endDate inclusive, ordered by
     * date ascending. Both bounds are yyyyMMdd integers like those update stores. Days without
     * rows are absent rather than zero, and no rows at all gives null rather than an empty list.
     */
    public static List<GameStatisticsInfo> getGameStatisticsData(Context context, String packageName, int startDate, int endDate) {
        List<GameStatisticsInfo> resultList = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = GameSQLiteHelper.getInstance(context).getWritableDatabase();
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            selection.append(StatisticsColumns.DATE).append(" >= ? and ").append(StatisticsColumns.DATE).append(" <= ?");
            selectionArgs.add(String.valueOf(startDate));
            selectionArgs.add(String.valueOf(endDate));
            if (!TextUtils.isEmpty(packageName)) {
                selection.append(" and ").append(StatisticsColumns.APP_ID).append(" = ?");
                selectionArgs.add(packageName);
            }
            cursor = database.query(GameStatisticsTable.TABLE_NAME, new String[] {StatisticsColumns.DATE, "sum(" + StatisticsColumns.DURATION + ") as " +
                            StatisticsColumns.DURATION, "sum(" + StatisticsColumns.FLOW_WIFI + ") as " + StatisticsColumns.FLOW_WIFI, "sum(" + StatisticsColumns.FLOW_MOBILE + ") " +
                            "as " + StatisticsColumns.FLOW_MOBILE}, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), StatisticsColumns.DATE, null,
                    StatisticsColumns.DATE);
            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int dateInt = cursor.getInt(cursor.getColumnIndex(StatisticsColumns.DATE));
                    long duration = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.DURATION));
                    long wifiFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_WIFI));
                    long dataFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_MOBILE));
                    GameStatisticsInfo gameStatisticsInfo = new GameStatisticsInfo(String.valueOf(dateInt), duration, wifiFlow, dataFlow);
                    resultList.add(gameStatisticsInfo);

                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * With no GROUP BY, the aggregate returns one row covering every matching row across all days,
     * so the record carries no date.
     */
    public static GameStatisticsInfo getTotalStatisticsData(Context context, String packageName) {
        GameStatisticsInfo gameStatisticsInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = GameSQLiteHelper.getInstance(context).getWritableDatabase();
            StringBuilder selection = new StringBuilder();
            // A null argument array goes with an empty selection, which the query treats as having
            // no WHERE clause, so every game is totaled.
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(packageName)) {
                selection.append(StatisticsColumns.APP_ID).append(" = ?");
                selectionArgs = new String[] {packageName};
            }
            cursor = database.query(GameStatisticsTable.TABLE_NAME, new String[] {"sum(" + StatisticsColumns.DURATION + ") as " + StatisticsColumns.DURATION, "sum(" +
                            StatisticsColumns.FLOW_WIFI + ") as " + StatisticsColumns.FLOW_WIFI, "sum(" + StatisticsColumns.FLOW_MOBILE + ") as " + StatisticsColumns.FLOW_MOBILE},
                    selection.toString(), selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long duration = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.DURATION));
                long wifiFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_WIFI));
                long dataFlow = cursor.getLong(cursor.getColumnIndex(StatisticsColumns.FLOW_MOBILE));
                gameStatisticsInfo = new GameStatisticsInfo(duration, wifiFlow, dataFlow);
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gameStatisticsInfo;
    }
}
