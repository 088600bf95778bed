package com.vivo.ad.mobilead;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

/**
 * Keeps each submitted report in the SDK's report table (vivo_report_url), so a report that could
 * not be sent stays on record.
 */
public class ReportDispatcher {
    private static final String TAG = "ReportDispatcher";
    private ReportDbHelper dbHelper;

    private static class InstanceHolder {
        private static final ReportDispatcher INSTANCE = new ReportDispatcher();
    }

    public static ReportDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void submit(final ReportData data) {
        if (data == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                save(data);
            }
        });
    }

    private synchronized void save(ReportData data) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        try {
            if (dbHelper == null) {
                dbHelper = new ReportDbHelper(context);
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", data.getUrl());
            values.put("coop", data.getData());
            values.put("create_time", data.getStartTime());
            values.put("reqId", data.getAdId());
            values.put("posId", data.getSessionId());
            values.put("reason", data.getMessage());
            values.put("report_flag", data.isSent() ? "1" : "0");
            values.put("retry_time", data.getCount());
            db.insert("vivo_report_url", null, values);
        } catch (Exception e) {
            Logger.error(TAG, "save report failed: " + e.getMessage());
        }
    }
}
