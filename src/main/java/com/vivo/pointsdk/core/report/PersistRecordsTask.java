/*
 * Applies one upload response to the local database on the reporter's handler. If the response has
 * no data or does not disable uploads, it stores the uploaded actions, prunes expired rows and
 * saves the action record with its id pairs. Otherwise it drops every pending and stored record
 * for that action id and openid. Any exception is logged, and the database is closed on every
 * path.
 */
package com.vivo.pointsdk.core.report;

import android.database.sqlite.SQLiteDatabase;

import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.DbHelper;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.UploadResultBean;

class PersistRecordsTask extends Task {

    final UploadCallback uploadCallback;
    final UploadResultBean bean;

    PersistRecordsTask(UploadCallback callback, UploadResultBean resultBean) {
        this.uploadCallback = callback;
        this.bean = resultBean;
    }

    @Override
    public void execute() {
        DbHelper dbHelper = DbHelper.getInstance(PointSdk.getInstance().getContext());
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // A response without data is treated the same as one that keeps uploading enabled.
            if (bean.getData() == null || !bean.getData().isDisableUpload()) {
                dbHelper.insertActions(database, uploadCallback.actions);
                dbHelper.cleanUpExpired(database);
                dbHelper.saveActionRecord(database, uploadCallback.actionId,
                        uploadCallback.openid, uploadCallback.pairs);
                // Returning here skips stopUpload, but the finally block still closes the
                // database.
                return;
            }
            // stopUpload uses this open database and leaves closing it to the finally block below.
            uploadCallback.stopUpload(database, dbHelper, uploadCallback.actionId, uploadCallback.openid);
        } catch (Exception e) {
            Logger.logException("ReportExecutor", "db operation failed while persist action & doing clean up.", e);
        } finally {
            AppUtils.closeDatabase(database);
        }
    }
}
