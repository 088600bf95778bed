package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMsgModel {
    private static final String TAG = "NotificationMsgModel";

    private static final String TABLE = "notificationMsg";
    private static final String CLIENT_ID = "clientId";
    private static final String VERSION = "version";

    private static final String CLIENT_NAME = "clientName";
    private static final String RPK_PACKAGE = "rpkPackage";
    private static final String HAVE_READ = "haveRead";
    private static final String ICON = "icon";
    private static final String DETAIL = "detail";
    private static final String DELETED = "deleted";

    /**
     * Newest version first. queryDeletedMessages relies on this to take each client's header
     * fields from its newest row.
     */
    private static final String ORDER_BY = VERSION + " DESC ,"
            + CLIENT_ID + " DESC ";
    /**
     * Rows are saved with deleted = 1, and every query here selects only those rows. The restore
     * methods set 0, after which the rows no longer appear in queries.
     */
    private static final String WHERE_IS_DELETED = DELETED + " = 1";

    /**
     * Held by every method here, so reads and writes of this table never interleave through this
     * class.
     */
    private static final Object lock = new Object();

    public static void saveNotifications(Context context, JSONArray datas,
                                         String rpkPackage, String icon,
                                         String appName, final int initialHaveRead) {

        synchronized (lock) {
            SQLiteDatabase db = null;
            // When a message's version equals the stored click version, the pref is reset to 0.
            // haveRead then becomes 0 for that message and for every later one in the batch.
            long clickVersion = AppPrefs.getClickVersion(context);
            try {
                db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
                if (db != null) {
                    db.beginTransaction();
                    int haveRead = initialHaveRead;
                    // datas must not be null. A non-object element gives a null jsonObject, and
                    // the resulting exception rolls back the whole batch. AppPrefs changes made
                    // before the failure remain.
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonObject = datas.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        long version = jsonObject.optLong("version");
                        // The detail JSON keeps the version as a string, e.g. 1234 becomes "1234";
                        // queries read it back with optLong or optString.
                        jsonObject.put("version", String.valueOf(version));
                        if (clickVersion == version) {
                            AppPrefs.setClickVersion(context, 0L);
                            clickVersion = 0;
                            haveRead = 0; //set head read if cause click push after
                        }
                        String clientId = jsonObject.optString("clientId");
                        values.put(NotificationMsgModel.CLIENT_ID, clientId);

                        values.put(NotificationMsgModel.VERSION, version);
                        values.put(NotificationMsgModel.RPK_PACKAGE, rpkPackage);
                        values.put(NotificationMsgModel.ICON, icon);
                        values.put(NotificationMsgModel.CLIENT_NAME, appName);
                        values.put(NotificationMsgModel.HAVE_READ, haveRead);
                        values.put(NotificationMsgModel.DELETED, 1);
                        values.put(NotificationMsgModel.DETAIL, jsonObject.toString());
                        // version is UNIQUE, so a repeated message makes insert return -1. That
                        // message is then neither counted nor reported.
                        final long result = db.insert(TABLE, null, values);
                        // The unread count rises only for rows actually inserted while haveRead is
                        // 1.
                        if (result >= 0 && haveRead == 1) {
                            AppPrefs.setUnreadNumber(context, clientId, AppPrefs.getUnreadNumber(context,
                                    clientId) + 1);
                            Map<String, String> vcodeValues = new HashMap<>();
                            vcodeValues.put("cp_pkg", rpkPackage);
                            vcodeValues.put("msg_type", String.valueOf(jsonObject.optInt("msgType")));
                            vcodeValues.put("msg_id", String.valueOf(jsonObject.optLong("version")));
                            JSONArray templateArr = jsonObject.optJSONArray("templates");
                            String moduleIds = templateArr == null ? "" : templateArr.toString();
                            vcodeValues.put("module_id", moduleIds);
                            StatisticsReporter.reportVCodeEvent(context, "A613|2|1|3344", vcodeValues);
                        }
                        Logger.error(TAG, "result :" + result);
                    }
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.warn(TAG, "insert msg failed", e);

            } finally {
                // Any exception skips setTransactionSuccessful, so ending here rolls back every
                // insert of this batch.
                if (db != null) {
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * Groups the shown rows by clientId into one object per client, each holding its messages
     * newest first, and returns them as an array. Throws JSONException if a stored detail is not
     * valid JSON.
     */
    public static JSONArray queryDeletedMessages(Context context) throws JSONException {

        synchronized (lock) {
            SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            Cursor cursor = writableDatabase.query(TABLE, null, WHERE_IS_DELETED, null, null, null, ORDER_BY);
            JSONObject jsonObject = new JSONObject();
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String clientId = cursor.getString(cursor.getColumnIndex(CLIENT_ID));
                            // Later rows of a known client only add to its list; the header fields
                            // come from its first, newest row.
                            if (jsonObject.has(clientId)) {
                                String detail = cursor.getString(cursor.getColumnIndex(DETAIL));
                                JSONObject oldClient = jsonObject.optJSONObject(clientId);
                                JSONArray old = oldClient.getJSONArray("list");
                                old.put(new JSONObject(detail));
                                jsonObject.put(clientId, oldClient);
                            } else {
                                JSONObject client = new JSONObject();
                                client.put("clientId", clientId);
                                String icon = cursor.getString(cursor.getColumnIndex(ICON));
                                String clientName = cursor.getString(cursor.getColumnIndex(CLIENT_NAME));
                                JSONArray listJson = new JSONArray();
                                String detail = cursor.getString(cursor.getColumnIndex(DETAIL));
                                listJson.put(new JSONObject(detail));
                                JSONObject json = new JSONObject(detail);
                                client.put("timestamp", json.optLong("timestamp"));
                                client.put("version", json.optString("version"));

                                String rpkPackage = cursor.getString(cursor.getColumnIndex(RPK_PACKAGE));

                                // versionCode is omitted when this lookup returns null, and is -1
                                // when the entry's readAppInfo() returns null.
                                InstalledPackage entry = PackageCache.getInstance(context).getCachedPackage(rpkPackage);
                                if (entry != null) {
                                    BaseAppInfo appInfo = entry.readAppInfo();
                                    client.put("versionCode", appInfo == null ? -1 : appInfo.getVersionCode());
                                }
                                client.put("rpkPackage", rpkPackage);

                                client.put("clientName", clientName);
                                client.put("icon", icon);
                                client.put("list", listJson);
                                client.put("unReadNumber", AppPrefs.getUnreadNumber(context, clientId));
                                jsonObject.put(clientId, client);
                            }

                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            JSONArray jsonArray = new JSONArray();
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String next = iterator.next();
                jsonArray.put(jsonObject.optJSONObject(next));
            }
            return jsonArray;
        }
    }

    /**
     * Returns up to pageSize shown messages of clientId with a version below the given one, newest
     * first. Passing the returned version back fetches the next page.
     */
    public static JSONObject queryMessagesPage(Context context, String clientId, int pageSize, long version)
            throws JSONException {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            Cursor cursor = writableDatabase.query(TABLE, null, CLIENT_ID + " = ? "
                            + " and " + WHERE_IS_DELETED + " and version < ? ",
                    new String[]{clientId, String.valueOf(version)},
                    null, null, VERSION + " DESC ", String.valueOf(pageSize));
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // isEnd stays 1 for a full page and becomes 0 when fewer than pageSize rows come back.
            // E.g. pageSize 20 with 7 rows gives 0, and an empty result gives 0 with version "0".
            result.put("isEnd", 1);
            long newVersion = 0;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        if (cursor.getCount() < pageSize) {
                            result.put("isEnd", 0);
                        }
                        while (cursor.moveToNext()) {
                            String detail = cursor.getString(cursor.getColumnIndex(DETAIL));
                            JSONObject jsonObject = new JSONObject(detail);
                            // Rows arrive in descending version, so after the loop newVersion
                            // holds the oldest version on the page.
                            newVersion = jsonObject.optLong("version");
                            jsonArray.put(jsonObject);
                        }
                    } else {
                        result.put("isEnd", 0);
                    }
                    result.put("version", String.valueOf(newVersion));
                    result.put("list", jsonArray);
                } finally {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Zeroes the unread count and sets haveRead 0 for every row of each listed client, shown or
     * not.
     */
    public static void markUnreadByClientIds(Context context, JSONArray clientIds) {
        synchronized (lock) {
            for (int i = 0; i < clientIds.length(); i++) {
                String clientId = clientIds.optString(i);
                AppPrefs.setUnreadNumber(context, clientId, 0);

                SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(HAVE_READ, 0);
                writableDatabase.update(TABLE, values,
                        CLIENT_ID + " = ? ", new String[]{clientId});
            }
        }

    }

    /**
     * Sets deleted to 0 for all rows of each listed client, which removes them from both queries,
     * and zeroes their unread count.
     */
    public static void restoreByClientIds(Context context, JSONArray clientIds) {
        synchronized (lock) {
            for (int i = 0; i < clientIds.length(); i++) {
                String clientId = clientIds.optString(i);
                AppPrefs.setUnreadNumber(context, clientId, 0);

                SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(DELETED, 0);
                writableDatabase.update(TABLE, values,
                        CLIENT_ID + " = ? ", new String[]{clientId});
            }
        }
    }

    public static void restoreByVersions(Context context, String clientId, JSONArray versions) throws JSONException {

        synchronized (lock) {
            if (versions != null) {
                int length = versions.length();
                // An empty array changes nothing; a null array is only logged.
                if (length > 0) {
                    SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance(context)
                            .getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put(DELETED, 0);
                    // values are bound as arguments instead of being concatenated into the clause
                    String where = CLIENT_ID + " = ? and ( ";
                    // Slot 0 is the clientId and the rest hold one version each. E.g. versions [5,
                    // 9] build "clientId = ? and ( version = ? or version = ? ) " with args
                    // {clientId, "5", "9"}.
                    String[] whereArgs = new String[length + 1];
                    whereArgs[0] = String.valueOf(clientId);
                    for (int i = 0; i < length; i++) {
                        whereArgs[i + 1] = String.valueOf(versions.get(i));
                        if (i == length - 1) {
                            where += VERSION + " = ? ) ";

                        } else {
                            where += VERSION + " = ? or ";
                        }
                    }
                    writableDatabase.update(TABLE, values,
                            where, whereArgs);
                }

            } else {
                Logger.warn(TAG, "versions is empty : " + versions);
            }
        }
    }

    public static void clearAllMessages(Context context) {
        Logger.debug(TAG, "delete all data ");
        synchronized (lock) {
            // Removes every row, shown or not. Unread counts in AppPrefs are left untouched.
            AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("delete from " + TABLE);

        }
    }

}
