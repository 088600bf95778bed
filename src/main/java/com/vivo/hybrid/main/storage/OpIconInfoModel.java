/*
 * Reads and writes the opIconInfo table directly through the AppDatabaseHelper singleton, using
 * OpIconInfo to turn rows into objects and back. Rows are addressed by appId; updateOpIconInfo
 * writes a whole object by updating the matching row and inserting when none matched, while the
 * two narrower updates change one column and never create a row. Queries and updates catch and log
 * exceptions, returning null, false or nothing; removeOpIconInfo does not catch.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class OpIconInfoModel {
    private static final String TAG = "OpIconInfoModel";

    public static OpIconInfo queryOpIconInfo(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        Cursor cursor = null;
        OpIconInfo opIconInfo = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            String selection = "appId = ?";
            String[] selectionArgs = new String[]{appId};
            cursor = db.query("opIconInfo",
                    null, selection, selectionArgs, null, null, null);
            // Returns an object only when exactly one row has this appId; zero or several matches
            // leave the result null.
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                opIconInfo = OpIconInfo.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.error(TAG, "failed to query OpIconInfo by packageName!", e);
        } finally {
            org.brivirel.common.utils.PlatformFileUtils.closeQuietly(cursor);
        }
        return opIconInfo;
    }

    public static List<OpIconInfo> queryAllOpIconInfos(Context context) {
        Cursor cursor = null;
        // Stays null when the table is empty or the query throws, so callers get null rather than
        // an empty list in those cases.
        List<OpIconInfo> list = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("opIconInfo",
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    OpIconInfo opIconInfo = OpIconInfo.fromCursor(cursor);
                    // Rows with an empty appId come back null from fromCursor and are skipped, so
                    // the list can be shorter than the row count.
                    if (opIconInfo != null) {
                        list.add(opIconInfo);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "failed to query all OpIconInfos!", e);
        } finally {
            org.brivirel.common.utils.PlatformFileUtils.closeQuietly(cursor);
        }
        return list;
    }

    public static void removeOpIconInfo(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger.warn(TAG, "context or appId is null when removeOpIconInfo");
            return;
        }
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        String whereClause = "appId = ?";
        String[] whereArgs = new String[]{appId};
        // Deletes every row with this appId, since the table does not keep appId unique.
        int deleteNum = db.delete("opIconInfo", whereClause, whereArgs);
        Logger.info(TAG, "removeOpIconInfo, OpIconInfo = " + appId + ", delete = " + deleteNum);
    }

    public static void updateOpIconInfo(Context context, OpIconInfo opIconInfo) {
        if (opIconInfo == null) {
            return;
        }
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            opIconInfo.fillContentValues(values);
            // All columns of the object are written, including isValid and a possibly null
            // iconFilePath.
            int update = db.update("opIconInfo", values,
                    "appId = ?", new String[]{opIconInfo.getAppId()});
            if (update <= 0) {
                // insert returns -1 on failure, so only a positive row id is logged; a failed
                // insert passes without an error log.
                long ret = db.insert("opIconInfo", null, values);
                if (ret > 0) {
                    Logger.info(TAG, "opIconInfo insert, appId = " + opIconInfo.getAppId());
                }
            } else {
                Logger.info(TAG, "opIconInfo update, appId = " + opIconInfo.getAppId());
            }
        } catch (Exception e) {
            Logger.warn(TAG, "updateOpIconInfo fail! " + e);
        }
    }

    /**
     * 更新OpIconInfo数据表中的icon是否有效
     * @param context: 上下文
     * @param appId: OpIcon的应用id
     * @param isValid: OpIcon的图片是否有效
     */
    public static void updateOpIconValidState(Context context, String appId, boolean isValid) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("isValid", isValid ? 1: 0);
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            // A row that doesn't exist is not created; update is then 0 and only logged.
            int update = db.update("opIconInfo", values,
                    "appId = ? ", new String[]{appId});
            Logger.info(TAG, "updateOpIconValidState, appId = " + appId + ", update = " + update);
        } catch (Exception e) {
            Logger.error(TAG, "updateOpIconValidState failed", e);
        }
    }

    public static boolean updateOpIconFilePath(Context context, String appId, String filePath) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("iconFilePath", filePath);
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            int update = db.update("opIconInfo", values,
                    "appId = ? ", new String[]{appId});
            Logger.info(TAG, "updateOpIconFilePath, appId = " + appId + ", update = " + update);
            // True only when at least one row took the new path; an empty appId, no matching row
            // or an exception all give false.
            return update > 0;
        } catch (Exception e) {
            Logger.error(TAG, "updateOpIconFilePath failed", e);
        }
        return false;
    }

}
