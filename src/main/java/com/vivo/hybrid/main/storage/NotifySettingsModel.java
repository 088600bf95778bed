/*
 * Reads, writes and deletes one notification-settings row per app package through the AppProvider
 * notification URI, keyed by appId. A read that finds no row answers at once with defaults,
 * reports a trace and queues the default row on ScheduleWorker, so the row exists only after the
 * worker runs. Updates run inline or on the worker and insert when no row matched; deletes always
 * run on the worker.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.card.HybridConstants.MarketConstants;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.provider.AppProvider;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理小程序通知表，支持插入，删除，更新语句
 */
public class NotifySettingsModel implements MarketConstants {
    private static final String TAG = "NotifySettingsModel";
    //插入默认数据时，快应用不能显示通知
    static String quickAppCenterPkg = "com.quickapp.center";
    static String quickGameCenterPkg = "com.vivo.quickgamecenter";
    private static String enabledStatus = "1";


     /**
     * 查询消息是否应该显示
     * @param pkg rpk包名
     * @return 返回的map 不可能为空
     */
    public static Map<String, Integer> queryNotifySettings(Context context, String pkg) {
        Logger.info(TAG, "qurrySettingsByPkg : " + pkg);
        Cursor cursor = null;
        final ContentResolver resolver = context.getContentResolver();
        final Map<String, Integer> map = new HashMap<>();
        try {
            // Only the first matching row is read, and its three settings are taken by position
            // from columns 2, 3 and 4, so they depend on the provider's column order rather than
            // on column names.
            cursor = resolver.query(AppProvider.NOTIFICATION_URI, null, "appId = ?", new String[]{pkg}, null, null);
            if (cursor != null && cursor.moveToNext()) {
                map.put("notifyAllAllow", cursor.getInt(2));
                map.put("notifyConmmonAllow", cursor.getInt(3));
                map.put("notifyPushAllow", cursor.getInt(4));
            } else {
                // The insert is queued, not awaited, so a query made before the worker runs also
                // finds no row and queues another insert.
                ScheduleWorker.post(() -> insertDefaultNotifySettings(pkg, resolver));
                // Example: pkg equal to quickGameCenterPkg gives 0, so common notifications start
                // off while the other two flags stay 1; any other package gives 1.
                int com_allow = quickAppCenterPkg.equals(pkg) || quickGameCenterPkg.equals(pkg) ? 0 : 1;
                map.put("notifyConmmonAllow", com_allow);
                map.put("notifyAllAllow", 1);
                map.put("notifyPushAllow", 1);
                HashMap<String,String> params = new HashMap<>();
                params.put("rpk_package",pkg);
                params.put("message_status",String.valueOf(com_allow));
                params.put("status",enabledStatus);
                params.put("push_status",enabledStatus);
                StatisticsReporter.reportTrace(context, 1, "00016|022",params,true);
            }
        } catch (Exception e) {
            Logger.error(TAG, pkg + " query notification settings failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    //快应用中心插入默认拦截
    private static void insertDefaultNotifySettings(String pkg, ContentResolver resolver) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", pkg);
        if (quickAppCenterPkg.equals(pkg) || quickGameCenterPkg.equals(pkg)) {
            contentValues.put("notifyConmmonAllow", 0);
        }
        try {
            resolver.insert(AppProvider.NOTIFICATION_URI, contentValues);
        } catch (Exception e) {
            Logger.error(TAG, pkg + " query notification settings failed!", e);
        }
    }

    /**
     * 某个应用从设置中更新消息设置（总开关，普通消息开关,推送消息开关）
     * @param pkgName rpk包名
     * @param params 待更改消息配置设置的集合
     * @param updateRightNow 是立即更新还是放在任务线程更新
     */
    public static void updateNotifySettings(Context context, String pkgName, Map<String, Integer> params, boolean updateRightNow) {
        Logger.info(TAG, "updateStettingByPkg : " + pkgName);
        if (pkgName == null) {
            Logger.info(TAG, "update setting fail,package name is null");
            return;
        }
        if (params == null) {
            Logger.info(TAG, "update setting fail,params is null");
            return;
        }
        // The lambda reads params when it runs, so with updateRightNow false the map is read later
        // on the worker thread, not at the time of this call.
        Runnable task = () -> writeNotifySettings(context, params, pkgName);
        if (updateRightNow) {
            task.run();
        } else {
            ScheduleWorker.post(task);
        }
    }

    /**
     * Each map key becomes a column name with its value as is. The row with this appId is updated
     * first; if no row changed, appId is added and the same values are inserted, so a new row
     * holds only the given keys.
     */
    private static void writeNotifySettings(Context context, Map<String, Integer> params, String pkgName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        for (String key : params.keySet()) {
            contentValues.put(key, params.get(key));
        }
        try {
            int update = resolver.update(AppProvider.NOTIFICATION_URI, contentValues,"appId =? " , new String[]{pkgName});
            if (update < 1) {
                contentValues.put("appId", pkgName);
                resolver.insert(AppProvider.NOTIFICATION_URI, contentValues);
                Logger.info(TAG, "notification setting insert, pkg = " + pkgName);
            } else {
                Logger.info(TAG, "notification setting update,pkg = " + pkgName + ",params = " + params);
            }
        } catch (Exception e) {
            Logger.error(TAG, pkgName + " update notification settings failed!", e);
        }
    }

    /**
     * @param appItem packagename
     */
    public static void scheduleDeleteNotifySettings(Context context, String appItem) {
        // A null context or package is ignored without a log; otherwise the delete is queued, so
        // the row may still exist when this returns.
        if (context == null || appItem == null) {
            return;
        }
        ScheduleWorker.post(() -> deleteNotifySettings(context, appItem));
    }

    private static void deleteNotifySettings(Context context, String appItem) {
        ContentResolver contentResolver = context.getContentResolver();
        int delect = contentResolver.delete(AppProvider.NOTIFICATION_URI, "appId = ? ", new String[]{appItem});
        Logger.info(TAG, "delete Setting data, appItem = " + appItem + ", delete = " + delect);
    }
}
