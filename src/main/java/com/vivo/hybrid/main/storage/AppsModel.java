/*
 * Reads and writes rows of the "apps" table through the AppDatabaseHelper singleton; writes match
 * the appId column against AppItem.getPackageName(). The two queries run in the calling code and
 * turn each row into an AppItem. Every table write is wrapped in a Runnable handed to
 * ScheduleWorker.post rather than run directly. Deleting an app also removes its entries from two
 * JSON configs read from ConfigManager2 and saves the trimmed copies through DataShareModel.
 * getDayBoundary gives the start and end of the current day for the recent-apps query.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.update.UpdateAppItem2;
import com.vivo.hybrid.main.points.PointsTaskUtils;

import org.brivirel.common.b.PlatformExecutors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsModel {
    private static final String TAG = "AppsModel";

    /**
     * 查询今天内使用过的应用
     */
    public static Map<String, AppItem> queryRecentApps(Context context) {
        // Stays null unless the query returns at least one row, so both "no matches" and a failure
        // give callers null rather than an empty map.
        Map<String, AppItem> appItems = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // The bounds are epoch milliseconds passed as strings for the bind arguments, covering
            // today from 00:00:00.000 to 23:59:59.999 in the default time zone.
            String lastDateTimeStr = String.valueOf(getDayBoundary(true).getTime());
            String todayDateTimeStr = String.valueOf(getDayBoundary(false).getTime());

            // Both ends are inclusive, so a launch stamped exactly at midnight or at 23:59:59.999
            // still counts as today.
            cursor = db.query("apps", null, "lastUseTime >= ? and lastUseTime <= ?", new String[]{lastDateTimeStr, todayDateTimeStr}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                appItems = new HashMap<>();
                while (cursor.moveToNext()) {
                    AppItem appItem = AppItem.fromCursor(cursor);
                    if (appItem != null) {
                        // Entries are keyed by package name. If two rows share a name, the later
                        // row replaces the earlier one, and rows that AppItem.fromCursor maps to
                        // null are dropped.
                        appItems.put(appItem.getPackageName(), appItem);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryAllAppsSync failed", e);
        } finally {
            // Runs on success and on failure, so the cursor is closed even when reading a row
            // throws.
            FileUtils2.closeQuietly(cursor);
        }
        return appItems;
    }

    /**
     * Follows the same result rules as queryRecentApps, but has no selection, so every row of the
     * table is returned.
     */
    public static Map<String, AppItem> queryAllApps(Context context) {
        Map<String, AppItem> appItems = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("apps", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                appItems = new HashMap<>();
                while (cursor.moveToNext()) {
                    AppItem appItem = AppItem.fromCursor(cursor);
                    if (appItem != null) {
                        appItems.put(appItem.getPackageName(), appItem);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryAllAppsSync failed", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }
        return appItems;
    }

    public static void updateAppItems(final Context context, final List<AppItem> appItems) {
        // A null or empty list posts nothing at all.
        if (appItems != null && appItems.size() > 0) {
            ScheduleWorker.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                        for (AppItem appItem : appItems) {
                            // Null entries are skipped so that one gap does not stop the rest of
                            // the batch.
                            if (appItem == null) {
                                continue;
                            }
                            ContentValues values = new ContentValues();
                            appItem.toContentValues(values);
                            // Works as an upsert: rows whose appId equals the package name are
                            // overwritten with every value AppItem puts into the ContentValues. A
                            // new row with the same values is inserted only when no row matched.
                            int affect = db.update("apps", values, "appId = ? ", new String[]{appItem.getPackageName()});
                            if (affect <= 0) {
                                long insertId = db.insert("apps", null, values);
                                Logger.info(TAG, "updateAppItems insert, appItem = " + appItem.getPackageName() + ", insertId = " + insertId);
                            } else {
                                Logger.info(TAG, "updateAppItems update, appItem = " + appItem.getPackageName() + ", updateCount = " + affect);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop, so items after the failing one are not
                        // written. Those before it stay written, because no transaction wraps the
                        // batch.
                        Logger.error(TAG, "updateAppItems failed", e);
                    }
                }
            });
        }
    }

    public static void updateAppItem(final Context context, final AppItem appItem) {
        if (appItem == null) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    appItem.toContentValues(values);
                    // Uses the same update-then-insert as updateAppItems for a single item; only
                    // the insert path is logged.
                    int affect = db.update("apps", values, "appId = ? ", new String[]{appItem.getPackageName()});
                    if (affect <= 0) {
                        long insertId = db.insert("apps", null, values);
                        Logger.info(TAG, "updateAppItems insert, appItem = " + appItem.getPackageName() + ", insertId = " + insertId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "updateAppItem failed", e);
                }
            }
        });
    }

    public static void updateAppLaunchTime(final Context context, final String appId, final long launchTime) {
        // An empty appId or a negative time posts nothing; zero is accepted.
        if (TextUtils.isEmpty(appId) || launchTime < 0) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("lastUseTime", launchTime);
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    // Only updates: if no row has this appId, count is 0 and no row is created.
                    int count = db.update("apps", values, "appId = ? ", new String[]{appId});

                    Logger.info(TAG, "updateAppLaunchTime, appId = " + appId + ", updateCount = " + count);

                    // Called after the update whatever count was, but skipped if the update threw.
                    PointsTaskUtils.notifyAppLaunchTask(context);
                } catch (Exception e) {
                    Logger.error(TAG, "updateAppLaunchTime failed", e);
                }
            }
        });
    }

    public static void updateAppCheckTimes(final Context context, final List<String> appIds, final Map<String, UpdateAppItem2> updateAppItems, final long checkTime, final int checkUpdateType) {
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    if (db != null) {
                        // All per-app updates share one transaction, so they are committed
                        // together or not at all.
                        db.beginTransaction();
                        // Every listed appId gets the new lastCheckUpdateTime. The update fields
                        // are added only for ids present in updateAppItems, and a null map means
                        // only the times are stored.
                        for (String appId : appIds) {
                            ContentValues values = new ContentValues();
                            values.put("lastCheckUpdateTime", checkTime);
                            if (updateAppItems != null && updateAppItems.containsKey(appId)) {
                                UpdateAppItem2 item = updateAppItems.get(appId);
                                values.put("hasUpdate", 1);
                                values.put("updateAppType", item.updateAppType);
                                // An empty newPackageName leaves the stored column as it was
                                // instead of clearing it.
                                if (!TextUtils.isEmpty(item.newPackageName)) {
                                    values.put("newPackageName", item.newPackageName);
                                }
                                values.put("checkUpdateType", checkUpdateType);
                            }
                            // Ids with no matching row are not inserted; the update simply affects
                            // zero rows.
                            db.update("apps", values, "appId = ? ", new String[]{appId});
                        }
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "updateAppCheckTime failed", e);
                } finally {
                    if (db != null) {
                        // If setTransactionSuccessful was not reached, for example after an
                        // exception mid-loop, this rolls back every update of the batch.
                        db.endTransaction();
                    }
                }
            }
        });
    }

    public static void updateAppCheckTime(final Context context, final String appId, final UpdateAppItem2 updateAppItem, final long checkTime, final int checkUpdateType) {
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    if (db != null) {
                        db.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("lastCheckUpdateTime", checkTime);
                        // A non-empty packageName on the result marks an update as found.
                        // Otherwise only the check time and the two fields below are written.
                        if (!TextUtils.isEmpty(updateAppItem.packageName)) {
                            values.put("hasUpdate", 1);
                            values.put("updateAppType", updateAppItem.updateAppType);
                            if (!TextUtils.isEmpty(updateAppItem.newPackageName)) {
                                values.put("newPackageName", updateAppItem.newPackageName);
                            }
                            values.put("checkUpdateType", checkUpdateType);
                        }
                        // These two columns are written on every check, whether or not an update
                        // was found.
                        values.put("floatButtonStyle", updateAppItem.floatButton);
                        values.put("screenAdapter", updateAppItem.screenAdapter);
                        db.update("apps", values, "appId = ? ", new String[]{appId});
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "updateAppCheckTime failed", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    public static void updateAppUpdateState(final Context context, final String appId, final boolean hasUpdate, final int updateAppType) {
        if (TextUtils.isEmpty(appId)) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    // The boolean is stored as the integer 1 or 0.
                    values.put("hasUpdate", hasUpdate ? 1 : 0);
                    values.put("updateAppType", updateAppType);
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    int count = db.update("apps", values, "appId = ? ", new String[]{appId});

                    Logger.info(TAG, "updateAppUpdateState, appId = " + appId + ", updateCount = " + count);
                } catch (Exception e) {
                    Logger.error(TAG, "updateAppUpdateState failed", e);
                }
            }
        });
    }

    public static void deleteAppItem(final Context context, final AppItem appItem) {
        if (context == null || appItem == null) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    // Removes every row whose appId equals the package name; delete holds how many
                    // rows went.
                    int delete = db.delete("apps", "appId = ? ", new String[]{appItem.getPackageName()});
                    Logger.info(TAG, "deleteGameItem, appItem = " + appItem.getPackageName() + ", delete = " + delete);
                } catch (Exception e) {
                    Logger.error(TAG, "deleteAppItem failed", e);
                }
            }
        });

        // Called directly, not inside the posted Runnable, so the config cleanup starts without
        // waiting for the row deletion.
        removeRpkConfig(context, appItem.getPackageName());
    }

    public static void removeRpkConfig(final Context context, final String appId) {
        // Needs a context and a non-empty appId; otherwise nothing is posted.
        if (context == null || TextUtils.isEmpty(appId)) return;
        PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String localUrlBlackListKey = "local_url_black_List";

                    JSONArray localBlackList = ConfigManager2.getInstance(context).getJSONArray(localUrlBlackListKey);
                    boolean removeFlag = false;
                    if (localBlackList != null && !TextUtils.isEmpty(appId)) {
                        for (int i = 0; i < localBlackList.length(); i++) {
                            if (appId.equals(localBlackList.getString(i))) {
                                // remove shifts the later items left by one, so i steps back to
                                // test the item that moved into slot i. For [a, a, b] with appId
                                // a, both a entries are removed and the list ends as [b].
                                localBlackList.remove(i--);
                                removeFlag = true;
                            }
                        }
                    }

                    // The black list is saved only when something was removed, as an object
                    // holding the trimmed array under local_url_black_List.
                    if (removeFlag) {
                        JSONObject update = new JSONObject();
                        // JSONObject.put returns the object it was called on, so newBlacks and
                        // update are the same object.
                        JSONObject newBlacks = update.put(localUrlBlackListKey, localBlackList);
                        DataShareModel.saveData(context.getApplicationContext(),
                                "url_black_list", String.valueOf(newBlacks));
                    }

                    JSONObject adConfig = ConfigManager2.getInstance(context).getJSONObject("adRecommLocal");
                    // With no ad config, or no entry for this appId, nothing more is saved.
                    if (adConfig == null || !adConfig.has(appId)) return;
                    adConfig.remove(appId);
                    DataShareModel.saveData(context.getApplicationContext(), "adRecommLocal",
                            (new JSONObject()).put("adRecommLocal", adConfig).toString());
                } catch (JSONException e) {
                    Logger.error(TAG, "remove rpk config failed", e);
                }
            }
        });
    }

    /**
     * firstDay 为 true 时返回今天 00:00:00，否则返回今天 23:59:59
     */
    public static Date getDayBoundary(boolean firstDay) {
        // Starts from the current time and overwrites only the time-of-day fields, so the date
        // stays today. At 15:30, true yields that day's 00:00:00.000 and false yields
        // 23:59:59.999.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        ca.set(Calendar.HOUR_OF_DAY, firstDay ? 0 : 23);
        ca.set(Calendar.MINUTE, firstDay ? 0 : 59);
        ca.set(Calendar.SECOND, firstDay ? 0 : 59);
        ca.set(Calendar.MILLISECOND, firstDay ? 0 : 999);
        return ca.getTime();
    }
}
