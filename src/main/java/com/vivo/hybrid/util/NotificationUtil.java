/*
 * Reads the system notification switch from the hybrid data content provider, treating a missing
 * or unreadable value as enabled.
 */
package com.vivo.hybrid.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.dornetor.sdk.util.SdkLogger;

public class NotificationUtil{
    private static final Uri DATA_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");
    public static boolean isNotificationEnabled(Context context) {
        String isChecked = null;
        Cursor cursor = null;
        try {
            // Selects the row whose dataKey is "system_notify_swich"; only the first matching row
            // is read.
            cursor = context.getContentResolver().query(DATA_URI, null, "dataKey=? ",
                    new String[]{"system_notify_swich"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // A missing "data" column gives index -1, whose read fails and is caught below,
                // leaving isChecked null.
                isChecked = cursor.getString(cursor.getColumnIndex("data"));
            } else {
                SdkLogger.info("NotificationUtil","data has not be init");
            }
        } catch (Exception e) {
            SdkLogger.error("NotificationUtil","get SystemSettingsChecked failed" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            } else {
                SdkLogger.info("NotificationUtil","Cursor abnormal closure");
            }

        }

        // null (no row or a failed query) means enabled; otherwise Boolean.valueOf returns true
        // only for "true" in any case, so any other text means disabled.
        return isChecked == null ? true : Boolean.valueOf(isChecked);
    }
}
