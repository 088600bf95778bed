/*
 * Records the first and last pages a quick app showed before it left the foreground, with their
 * exit times, through PageHistoryModel. Old history is trimmed at most once per day of the year.
 * The remote method itself only logs. All storage and pruning work is posted to the
 * PlatformExecutors background executor, which runs it off the calling thread.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.PageHistoryModel;

import java.util.Calendar;

import org.brivirel.common.b.PlatformExecutors;

/**
 * 页面启动和退出记录统计
 */
public class PageHistoryResponse extends Response {
    public static final String PARAM_APP_ID = "pkgName";
    public static final String PARAM_FIRST_PATH = "firstPath";
    public static final String PARAM_LAST_PATH = "lastPath";
    public static final String PARAM_FIRST_OUT_TIME = "firstOutTime";
    public static final String PARAM_LAST_OUT_TIME = "lastOutTime";
    private static final String QUICK_APP_URL_PREFIX = "";

    //保留的页面统计天数
    public static final int DEFAULT_DAYS_STORE_DATA = 30;

    private static final String TAG = "PageHistoryResponse";

    public PageHistoryResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "updatePageHistoryItem")
    public void updatePageHistoryItem(@RemoteParam(key = PARAM_APP_ID, paramType = 1, required = true)
                                                          String packageName, @RemoteParam(key = PARAM_FIRST_PATH, paramType = 1)
                                                          String firstPath, @RemoteParam(key = PARAM_LAST_PATH, paramType = 1)
                                                          String lastPath, @RemoteParam(key = PARAM_FIRST_OUT_TIME, paramType = 5)
                                                          long firstOutTime, @RemoteParam(key = PARAM_LAST_OUT_TIME, paramType = 5)
                                                          long lastOutTime) {
        Logger.info(TAG, "updatePageHistoryItem, packageName is " + packageName);

        // The lambda captures the method parameters, so the database writes use the values passed
        // in this call.
        PlatformExecutors.background().post(() -> {
            // An entry needs a positive out time; a time of zero or less means that path is not
            // written.
            if (!z.a(firstPath) && firstOutTime > 0) {
                PageHistoryModel.updatePageHistory(getContext(), packageName, firstPath, QUICK_APP_URL_PREFIX+packageName+firstPath, firstOutTime);
            }
            // Skipping a last path equal to the first path keeps a single-page visit from being
            // written twice with two different times.
            if (!z.a(lastPath) && lastOutTime > 0 && !lastPath.equals(firstPath)) {
                PageHistoryModel.updatePageHistory(getContext(), packageName, lastPath, QUICK_APP_URL_PREFIX+packageName+lastPath, lastOutTime);
            }

            //每天只删除一次过期数据
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            Context context = getContext();
            // Example: the stored day is 40 and today is 41, so history older than
            // DEFAULT_DAYS_STORE_DATA (30) is deleted and 41 is saved. Later calls on day 41 skip
            // the delete.
            if (AppPrefs.getPageHisDay(context) < day) {
                PageHistoryModel.deletePageHistoryBefore(context, DEFAULT_DAYS_STORE_DATA);
                // The day is saved only after the delete returns, so a delete that throws leaves
                // the old day in place and is retried on the next call.
                AppPrefs.setPageHisDay(context, day);
            }
        });
    }
}
