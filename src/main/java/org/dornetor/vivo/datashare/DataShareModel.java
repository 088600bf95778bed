/*
 * Publishes a key/value string through a content provider so other apps can read it. The write is
 * posted to ScheduleWorker instead of running inline.
 */
package org.dornetor.vivo.datashare;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;

import org.dornetor.sdk.util.SdkLogger;

/**
 * 数据共享模块(其它然应用通过contentProvider的方式共享数据)
 */
public class DataShareModel {

    public static void saveData(Context context, String dataKey, String data) {
        // A null or empty key or value is ignored, and nothing is written.
        if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(data)) {
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(DataDbHelper.FIELD_DATA_KEY, dataKey);
                values.put(DataDbHelper.FIELD_DATA, data);
                values.put(DataDbHelper.FIELD_DATA_TIME, System.currentTimeMillis());
                // First updates every row with this key, replacing the data and the timestamp; a
                // new row is inserted only when no row matched. For example, saving "score" twice
                // leaves one row that holds the second value.
                int rows = contentResolver.update(DataDbHelper.CONTENT_URI, values, DataDbHelper.FIELD_DATA_KEY + " = ? ", new String[]{dataKey});
                if (rows <= 0) {
                    Uri uri = contentResolver.insert(DataDbHelper.CONTENT_URI, values);
                    SdkLogger.info("DataShareModel", "addOrMoveDataToDb insert, dataKey = "
                            + dataKey + ", uri = " + uri);
                }
            }
        });

    }

}
