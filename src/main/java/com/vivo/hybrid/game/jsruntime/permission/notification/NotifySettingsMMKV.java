/*
 * Keeps three notification switches (all, common, push) per game in that game's MMKV store, and
 * decides whether the system notification permission dialog should be shown. The dialog mode comes
 * from the GameConfig int "enableNotificationPermission" (default 2). Mode 1 keeps a per-package
 * counter, mode 2 keeps a device-wide counter with a date in the default MMKV, and 0 or any other
 * value never shows the dialog. Writes and deletes of the switches run later on ScheduleWorker,
 * and writes can also be mirrored into NotifySettingsModel. Reads report an analytics event
 * whenever the "all" switch differs from the last value read.
 */
package com.vivo.hybrid.game.jsruntime.permission.notification;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class NotifySettingsMMKV implements HybridConstants.MarketConstants {

    private static final String TAG = "NotifySettingsMMKV";
    /**
     * Last "all" switch value seen by querySettingsByPkg, shared by every package; -1 means
     * nothing read yet, so the first query always reports.
     */
    private static int mLastNotificationEnable = -1;
    public static final int ALWAYS_SHOW_PERMISSION_LIMIT = 10;
    public static final int ONCE_SHOW_PERMISSION_LIMIT = 7;
    public static final int NOT_SHOW_NOTIFICATION_PERMISSION = 0;
    public static final int ALWAYS_SHOW_NOTIFICATION_PERMISSION = 1;
    public static final int ONCE_SHOW_NOTIFICATION_PERMISSION = 2;
    public static final int NOTIFY_ON = 1;
    public static final int NOTIFY_OFF = 0;

    private static MMKV sMMKV;

    /**
     * Each missing switch reads as NOTIFY_ON, so a game with an empty store returns 1 for all
     * three keys.
     */
    public static Map<String, Integer> querySettingsByPkg(Context context, String pkg) {
        LogUtils.logWarning(TAG, "querySettingsByPkg : " + pkg);
        Map<String, Integer> params = new HashMap<String, Integer>();
        MMKV mmkv = GameMMKVStore.getPlatformMMKVByContext(context, pkg);
        params.put("game_notify_all_allow", mmkv.decodeInt("game_notify_all_allow", NOTIFY_ON));
        params.put("game_notify_common_allow", mmkv.decodeInt("game_notify_common_allow", NOTIFY_ON));
        params.put("game_notify_push_allow", mmkv.decodeInt("game_notify_push_allow", NOTIFY_ON));
        // Reports only when the "all" value changed since the previous query, for example 1 then
        // 0; a repeat of 0 sends nothing.
        if (mLastNotificationEnable == -1 || mLastNotificationEnable != mmkv.decodeInt("game_notify_all_allow", NOTIFY_ON)) {
            mLastNotificationEnable = mmkv.decodeInt("game_notify_all_allow", NOTIFY_ON);
            Map<String, String> map = new HashMap<String, String>();
            map.put("package", pkg);
            // The app name is added only when GameAppManager knows the package.
            if (GameAppManager.getInstance().getGameItem(pkg) != null) {
                map.put("name", GameAppManager.getInstance().getGameItem(pkg).getAppName());
            }
            map.put("all_btn_status", mmkv.decodeInt("game_notify_all_allow", NOTIFY_ON) == NOTIFY_ON ? "1" : "0");
            map.put("push_btn_status", mmkv.decodeInt("game_notify_push_allow", NOTIFY_ON) == NOTIFY_ON ? "1" : "0");
            map.put("normal_btn_status", mmkv.decodeInt("game_notify_common_allow", NOTIFY_ON) == NOTIFY_ON ? "1" : "0");
            GameReportHelper.reportSingle(context, "00671|068", map, true);
        }
        return params;
    }

    /**
     * Returns true when the dialog should be shown; each call also advances or resets the counter
     * for the active mode.
     */
    public static boolean needPermissionDialogShow(Context context, String pkg) {
        LogUtils.logWarning(TAG, "needPermissionDialogShow : " + pkg);
        int value = GameConfig.getInstance().getInt("enableNotificationPermission", ONCE_SHOW_NOTIFICATION_PERMISSION);
        switch (value) {
            case ALWAYS_SHOW_NOTIFICATION_PERMISSION:
                MMKV mmkv = GameMMKVStore.getPlatformMMKVByContext(context, pkg);
                // A missing key means the dialog was never handled for this game, so it returns
                // true without writing anything.
                if (!mmkv.contains("game_notify_sys_dialog_always")) {
                    LogUtils.logInfo(TAG, "ALWAYS first show");
                    return true;
                }
                int showCount = mmkv.decodeInt("game_notify_sys_dialog_always", 0);
                LogUtils.logInfo(TAG, "ALWAYS show showCount:" + showCount);
                // Counter example with notifications disabled: values 0 to 9 are incremented and
                // return false; at 10 it returns true and stops incrementing, so it keeps
                // returning true until something resets it.
                if (!NotificationUtils.isNotificationEnable(context, pkg, "permission") &&
                        showCount >= ALWAYS_SHOW_PERMISSION_LIMIT) {
                    return true;
                }
                if (NotificationUtils.isNotificationEnable(context, pkg, "permission")) {
                    mmkv.encode("game_notify_sys_dialog_always", 0);
                } else {
                    mmkv.encode("game_notify_sys_dialog_always", showCount + 1);
                }
                break;
            case ONCE_SHOW_NOTIFICATION_PERMISSION:
                // Device-wide mode; the first call before any key exists returns true.
                if (!MMKVUtils.getDefaultMMKV().contains("game_notify_sys_dialog_once")) {
                    LogUtils.logInfo(TAG, "ONCE first show");
                    return true;
                }
                int count = MMKVUtils.getDefaultMMKV().decodeInt("game_notify_sys_dialog_once", 0);
                String saveDate = MMKVUtils.getDefaultMMKV().decodeString("game_notify_sys_dialog_once_date");
                LogUtils.logInfo(TAG, "ONCE show saveDate:" + saveDate + " showCount:" + count);
                // Unlike mode 1, this uses the system-level check from isSystemSettingsChecked and
                // not a per-package check.
                if (!NotificationUtils.isSystemSettingsChecked(context) && count >= ONCE_SHOW_PERMISSION_LIMIT) {
                    return true;
                }
                if (NotificationUtils.isSystemSettingsChecked(context)) {
                    MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once", 0);
                } else {
                    // The counter advances only when compareDateByYMD returns false for the stored
                    // date, and that date is then replaced with today's.
                    if (!DayUtils.compareDateByYMD(saveDate)) {
                        MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once_date", DayUtils.getCurrentDateByYMD());
                        MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once", count + 1);
                    }
                }
                break;
            case NOT_SHOW_NOTIFICATION_PERMISSION:
            default:
                return false;
        }
        return false;
    }

    /**
     * Same date-gated increment as mode 2, but capped: a count of 6 becomes 7, and a count of 7
     * stays 7. It does not check notification settings.
     */
    public static void updateOncePermissionDay() {
        int count = MMKVUtils.getDefaultMMKV().decodeInt("game_notify_sys_dialog_once", 0);
        String saveDate = MMKVUtils.getDefaultMMKV().decodeString("game_notify_sys_dialog_once_date");
        LogUtils.logInfo(TAG, "updateOncePermissionDay show saveDate:" + saveDate + " showCount:" + count);
        if (count < ONCE_SHOW_PERMISSION_LIMIT && !DayUtils.compareDateByYMD(saveDate)) {
            MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once_date", DayUtils.getCurrentDateByYMD());
            MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once", count + 1);
        }
    }

    /**
     * Resets the counter for the active mode to 0; needShow is only logged. Mode 2 also stamps
     * today's date, so later date-gated increments wait on compareDateByYMD.
     */
    public static void updatePermissionDialogShowConfig(Context context, String pkg, boolean needShow) {
        LogUtils.logWarning(TAG, "setSystemDialogShowByPkg : " + pkg + " value:" + needShow);
        int value = GameConfig.getInstance().getInt("enableNotificationPermission", ONCE_SHOW_NOTIFICATION_PERMISSION);
        switch (value) {
            case ALWAYS_SHOW_NOTIFICATION_PERMISSION:
                GameMMKVStore.getPlatformMMKVByContext(context, pkg).encode("game_notify_sys_dialog_always", 0);
                break;
            case ONCE_SHOW_NOTIFICATION_PERMISSION:
                MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once", 0);
                MMKVUtils.getDefaultMMKV().encode("game_notify_sys_dialog_once_date", DayUtils.getCurrentDateByYMD());
                break;
            case NOT_SHOW_NOTIFICATION_PERMISSION:
            default:
                break;
        }
    }

    /**
     * update all params at once if you want
     *
     * @param context
     * @param pkg
     * @param params
     * @param needUpdateHybrid
     */
    public static void updateStettingByPkg(final Context context, final String pkg, final Map<String, Integer> params, final boolean needUpdateHybrid) {
        LogUtils.logWarning(TAG, "updateStettingByPkg : " + pkg);
        if (pkg == null) {
            LogUtils.logWarning(TAG, "update setting fail,package name is null");
            return;
        }
        if (params == null) {
            LogUtils.logWarning(TAG, "update setting fail,params is null");
            return;
        }
        // The write runs later on ScheduleWorker, so a read right after this call can still see
        // the old values.
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                sMMKV = GameMMKVStore.getPlatformMMKVByContext(context, pkg);
                // update all params
                int notifyAllAllow = 1;
                int notifyConmmonAllow = 1;
                int notifyPushAllow = 1;
                if (params.get("game_notify_all_allow") != null) {
                    notifyAllAllow = params.get("game_notify_all_allow");
                }
                if (params.get("game_notify_common_allow") != null) {
                    notifyConmmonAllow = params.get("game_notify_common_allow");
                }
                if (params.get("game_notify_push_allow") != null) {
                    notifyPushAllow = params.get("game_notify_push_allow");
                }
                sMMKV.encode("game_notify_all_allow", notifyAllAllow);
                sMMKV.encode("game_notify_common_allow", notifyConmmonAllow);
                sMMKV.encode("game_notify_push_allow", notifyPushAllow);
                // The mirrored map uses its own key names ("notifyAllAllow" and so on), not the
                // MMKV keys.
                if (needUpdateHybrid) {
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    map.put("notifyAllAllow", notifyAllAllow);
                    map.put("notifyConmmonAllow", notifyConmmonAllow);
                    map.put("notifyPushAllow", notifyPushAllow);
                    NotifySettingsModel.updateNotifySettings(context, pkg, map, false);
                }
            }
        });
    }

    public static void deleteSettingByPkg(final Context context, final String pkg) {
        // A null context or package is ignored without logging.
        if ((context == null) || (pkg == null)) {
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                sMMKV = GameMMKVStore.getPlatformMMKVByContext(context, pkg);
                // remove all
                sMMKV.remove("game_notify_all_allow");
                sMMKV.remove("game_notify_common_allow");
                sMMKV.remove("game_notify_push_allow");
                // Also schedules removal of the mirrored settings in NotifySettingsModel.
                NotifySettingsModel.scheduleDeleteNotifySettings(context, pkg);
            }
        });
    }

}
