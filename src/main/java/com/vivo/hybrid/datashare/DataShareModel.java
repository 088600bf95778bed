/*
 * Writes and removes shared entries through the content resolver, off the caller's thread. Each
 * public method checks its arguments at once, then posts a Runnable to ScheduleWorker that makes
 * the resolver call later, so callers get no result and no error back.
 */
package com.vivo.hybrid.datashare;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;

public class DataShareModel {
    /**
     * Works as an upsert: the update hits every row whose dataKey equals the key, and a new row is
     * inserted only when that count is 0. An empty key or empty data is dropped silently, and
     * dataExtra is never set here.
     */
    public static void addOrUpdateData(final Context context, final String dataKey, final String data) {
        if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(data)) {
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(DataShareHelper.DATA_KEY, dataKey);
                values.put(DataShareHelper.DATA, data);
                values.put(DataShareHelper.DATA_TIME, System.currentTimeMillis());
                int update = resolver.update(DataShareHelper.contentUri, values,
                        DataShareHelper.DATA_KEY + " = ? ", new String[]{dataKey});
                if (update <= 0) {
                    Uri uri = resolver.insert(DataShareHelper.contentUri, values);
                    Logger.debug("DataShareModel", "addOrMoveDataToDb insert, dataKey = " + dataKey + ", uri = " + uri);
                }
            }
        });
    }

    public static void saveData(Context context, String dataKey, String data) {
        addOrUpdateData(context, dataKey, data);
    }

    public static void deleteData(final Context context, final String dataKey) {
        if (context == null || TextUtils.isEmpty(dataKey)) {return;}
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                // Resolver exceptions are caught and logged, so a failed delete leaves only a log
                // line.
                try {
                    int delete = context.getContentResolver().delete(DataShareHelper.contentUri, DataShareHelper.DATA_KEY + " = ? ", new String[]{dataKey});
                    Logger.debug("DataShareModel", "deleteDataFromDb, dataKey = " + dataKey + ", delete = " + delete);
                } catch (Exception e) {
                    Logger.error("DataShareModel", "deleteDataFromDb failed", e);
                }
            }
        });
    }
}
