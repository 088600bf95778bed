/*
 * Decides when to show an add-to-desktop dialog on leaving a quick app and records what happens.
 * recordTodayUse keeps a day-of-year and up to two dot-stripped package names of quick apps used
 * long enough today. checkAndMarkExitDialog reads that record with the agree, forbid and
 * daily-count prefs; if every check passes, it puts IS_SHOW_EXIT_DIALOG into the launch intent.
 * shouldShowExitDialog later requires that extra plus device, duration and once-per-day-per-app
 * checks. The record methods forward user choices to the ExitDialog feature, and the report
 * methods send statistics events. Days are compared as DAY_OF_YEAR only, without the year.
 */
package com.vivo.hybrid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.callbacks.AppRuntimeBridge;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.AppWidgetUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;

public class ExitDialogUtils {

    private static final String TAG = "ExitDialogUtils";
    private static final String EXTRA_IS_SHOW_EXIT_DIALOG = "IS_SHOW_EXIT_DIALOG";
    /**
     * Key in each quick app's own HapEngine preferences; recordExitDialogShown stores the day of
     * year here, not a count.
     */
    private static final String EXIT_DIALOG_SHOW_COUNT = "exit_dia_show";

    public static void recordExitDialogShown(Context context, String pkgName) {
        // 记录对话框弹出次数
        Request request = new Request("ExitDialog");
        request.setAction("saveExitDialogShowCount");
        // No callback is passed, so nothing here learns whether the request succeeded.
        Hybrid.execute(context, request, null);

        // 记录该rpk当天已显示过退出对话框
        saveShowCount(pkgName, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    public static void recordExitDialogForbidden(Context context) {
        // 记录不再提醒
        Request request = new Request("ExitDialog");
        request.setAction("saveExitDialogForbidden");
        Hybrid.execute(context, request, null);
    }

    public static void recordExitDialogAgree(Context context) {
        // 记录已同意创建快捷方式
        Request request = new Request("ExitDialog");
        request.setAction("saveExitDialogAgree");
        Hybrid.execute(context, request, null);
    }

    public static void recordTodayUse(Context context, final String packageName, final long useDuration) {
        // Sessions shorter than the configured length, 10 s (10 * 1000 ms) by default, are not
        // counted.
        long validDuration = ConfigManager2.getInstance(context)
                .getLong("validUseDuration", 10 * 1000L);
        if (useDuration < validDuration) {
            return;
        }

        if (context == null) {
            return;
        }

        String exitDialogUsedRpkCount = AppPrefs.getUsedRpkCount(context);

        // Stored as "day-pkgs", e.g. "45-comexamplea,comexampleb". An empty pref gives one empty
        // part, so parseInt throws, the warning is logged and savetime stays 0, which forces a
        // fresh list below.
        String[] arrays = exitDialogUsedRpkCount.split("-");
        int savetime = 0;
        String pkgStr = "";
        try {
            if (arrays.length > 1) {
                savetime = Integer.parseInt(arrays[0]);
                pkgStr = arrays[1];
            } else if (arrays.length == 1) {
                savetime = Integer.parseInt(arrays[0]);
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parse local count fail", e);
        }

        // Dots are dropped, e.g. com.example.a becomes comexamplea; checkAndMarkExitDialog
        // compares names in the same form.
        String pkgTmp = packageName.replace(".", "").trim();
        int dayofyear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A new day restarts the list with only this app, e.g. a saved "44-comx" on day 45 becomes
        // "45-comy".
        if (savetime != dayofyear) {
            AppPrefs.setUsedRpkCount(context, dayofyear + "-" + pkgTmp);
            return;
        }

        String[] pkgs = null;
        if (!TextUtils.isEmpty(pkgStr)) {
            pkgs = pkgStr.split(",");
        }

        // 只记录到第二个使用的快应用为止
        if (pkgs != null && pkgs.length >= 1) {
            // If two apps are already saved, stop. If one saved app equals this one, stop. If one
            // different app is saved, append this one, e.g. "45-comx" becomes "45-comx,comy". If
            // no apps are saved, write this app alone.
            if (pkgs.length != 1 || pkgTmp.equals(pkgs[0])) {
                return;
            }
            pkgTmp = pkgStr + "," + pkgTmp;
        }
        AppPrefs.setUsedRpkCount(context, dayofyear + "-" + pkgTmp);

    }

    /**
     * is need show exit dialog
     */
    public static boolean shouldShowExitDialog(Activity activity, String packageName, long rpkStartTime) {
        // 不符合创建条件，直接返回
        if (SystemPropertiesUtils.isTablet()) {
            Logger.debug(TAG, "no need to show widget dialog");
            return false;
        }

        // An installed exit_popup_ad provider suppresses this dialog.
        AppRuntimeBridge bd = (AppRuntimeBridge) ProviderManager.getDefault().getProvider("exit_popup_ad");
        if (bd != null && bd.isInstalled()) {
            Logger.debug(TAG, "reason:ad destroy");
            return false;
        }

        if ("com.quickapp.center".equals(packageName)) {
            Logger.debug(TAG, "reason:center");
            return false;
        }

        long validDuration = ConfigManager2.getInstance(activity)
                .getLong("validUseDuration", 10 * 1000L);
        // rpkStartTime is compared with the wall clock in milliseconds, against the same
        // validUseDuration used by recordTodayUse.
        if (System.currentTimeMillis() - rpkStartTime < validDuration) { //使用时长太短
            Logger.debug(TAG, "reason:used duration short");
            return false;
        }

        Intent intent = activity.getIntent();
        // This is the extra that checkAndMarkExitDialog puts into the intent when its checks pass.
        if (intent == null || !intent.getBooleanExtra(EXTRA_IS_SHOW_EXIT_DIALOG, false)) {
            Logger.debug(TAG, "reason:intent has no extra");
            return false;
        }

        int dayofyear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastShowCount = getShowCount(packageName);
        // getShowCount defaults to 0, which never equals a DAY_OF_YEAR value (1 to 366), so an app
        // that was never shown passes.
        if (dayofyear == lastShowCount) {
            Logger.debug(TAG, "reason:rpk has show");
            return false;
        }

        // os3.2以下不支持添加到桌面
        if (SystemPropertiesUtils.getOsVersion() < 3.2) {
            Logger.debug(TAG, "launcher does not support adding");
            return false;
        }

        // 探索版桌面不弹出
        if (isExploreDesktop(activity)) {
            Logger.debug(TAG, "is explore desktop");
            return false;
        }

        if (AppWidgetUtils.hasRecentHistoryWidget((Context) activity)) {
            Logger.debug(TAG, "reason:has install");
            return false;
        }

        return true;
    }

    public static void checkAndMarkExitDialog(Context context, String packageName, Intent intent) {
        // 条件1 判断同意创建
        long accessAgree = AppPrefs.getExitDiaShown(context);
        // An agree value of 1 stops the dialog for as long as it stays 1.
        if (1 == accessAgree) {
            Logger.debug(TAG, "dialog has been agree");
            return;
        }
        //条件2 用户强制关闭
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int offeset = 7;
        long startofyear = AppPrefs.getExitDiaForbi(context);
        // Days since the user chose not to be reminded. A negative value is treated as a year
        // rollover, e.g. forbidden on day 360 of a 365-day year and now day 3 gives -357 + 365 =
        // 8, which is past the 7-day window.
        long elapsed = dayOfYear - startofyear;
        if (elapsed < 0) {
            Calendar lastYear = Calendar.getInstance();
            lastYear.add(Calendar.YEAR, -1);
            elapsed += lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        // A stored value of 0 means never forbidden, so the window check is skipped.
        if (startofyear > 0 && elapsed < offeset) {
            Logger.debug(TAG, "forbidden by user");
            return;
        }

        // 条件3 同一天对话框弹出次数小于2次
        int dialogDayofyear = 0;
        int count = 0;
        String dialogCount = AppPrefs.getExitDiaCount(context);

        // The pref format is "day-count"; a missing or malformed value leaves both at 0, which
        // passes. Two or more showings on the same day block a third.
        String[] diacount = dialogCount.split("-");
        if (diacount.length > 1) {
            try {
                dialogDayofyear = Integer.parseInt(diacount[0]);
                count = Integer.parseInt(diacount[1]);
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "parse local count fail", e);
            }
        }

        if (dialogDayofyear == dayOfYear && count >= 2) {
            Logger.debug(TAG, "show count max");
            return;
        }

        // 条件4 保存的今天使用的快应用信息
        int today = 0;
        String pkgStr = "";
        String savedCount = AppPrefs.getUsedRpkCount(context);
        String[] savedCountArray = savedCount.split("-");
        try {
            // Same "day-pkgs" format that recordTodayUse writes; a parse failure leaves today at
            // 0, which fails the next check.
            if (savedCountArray.length > 1) {
                today = Integer.parseInt(savedCountArray[0]);
                pkgStr = savedCountArray[1];
            } else if (savedCountArray.length == 1) {
                today = Integer.parseInt(savedCountArray[0]);
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parse local count fail", e);
        }

        // 条件4.1 非今天使用
        if (today != dayOfYear) {
            Logger.debug(TAG, "no use today = " + today);
            return;
        }

        // 条件4.2 今天没有记录使用的快应用
        String[] pkgs = null;
        if (!TextUtils.isEmpty(pkgStr)) {
            pkgs = pkgStr.split(",");
        }

        // The intent is marked only when at least one app was used long enough today, and either
        // two distinct apps were recorded or the single recorded one differs from this package.
        if (pkgs == null || pkgs.length < 1) {
            Logger.debug(TAG, "no use today");
            return;
        }

        // 条件 4.3 今天只用过一个快应用，再次使用
        if (pkgs.length == 1 && TextUtils.equals(packageName.replace(".", "").trim(), pkgs[0])) {
            Logger.debug(TAG, "today use 1");
            return;
        }

        Logger.debug(TAG, "set exit dialog extra");
        intent.putExtra(EXTRA_IS_SHOW_EXIT_DIALOG, true);
    }

    public static int getShowCount(String packageName) {
        return HapEngine.getInstance(packageName)
                .getApplicationContext().preferences().getInt(EXIT_DIALOG_SHOW_COUNT, 0);
    }

    public static void saveShowCount(String packageName, int count) {
        // apply writes the preference asynchronously.
        HapEngine.getInstance(packageName)
                .getApplicationContext().preferences().edit()
                .putInt(EXIT_DIALOG_SHOW_COUNT, count).apply();
    }

    public static void reportExitDialogShow(final Context context, final String pkgName) {
        Map<String, String> map = new HashMap<>();
        map.put("rpk_package", pkgName);
        PackageCache cacheManager = PackageCache.getInstance(context);
        // The version is added only for an installed package, and as an empty string when its info
        // can't be read.
        if (cacheManager.isInstalled(pkgName)) {
            BaseAppInfo appInfo = cacheManager.getCachedPackage(pkgName).readAppInfo();

            map.put("rpk_package_version", appInfo != null ? String.valueOf(appInfo.getVersionCode()) : "");
        }

        LaunchSource appSource = LaunchSource.currentSource();
        if (appSource != null) {
            map.put("source_pkg", appSource.getPackageName());
            map.put("source_type", appSource.getType());
        }
        // The constant 2 is sent in both the shown event and the result event.
        map.put("desktop_add_type", "2");
        StatisticsReporter.report(context, "00350|022", map, true);
    }

    public static void reportDesktopAddResult(Context context, final String pkgName, int result, boolean noPromise) {
        Map<String, String> map = new HashMap<>();
        map.put("rpk_package", pkgName);

        PackageCache cacheManager = PackageCache.getInstance(context);
        if (cacheManager.isInstalled(pkgName)) {
            BaseAppInfo appInfo = cacheManager.getCachedPackage(pkgName).readAppInfo();
            map.put("rpk_package_version", String.valueOf(appInfo.getVersionCode()));
        }

        LaunchSource appSource = LaunchSource.currentSource();
        if (appSource != null) {
            map.put("source_pkg", appSource.getPackageName());
            map.put("source_type", appSource.getType());
        }
        map.put("desktop_add_type", "2");
        // A result of -2 also reports the never-notify choice as 1 or 2; the button value is the
        // negated result, e.g. -2 becomes "2".
        if (-2 == result) {
            map.put("7_never_notify", noPromise ? "1" : "2");
        }
        map.put("desktop_add_buton", String.valueOf(-result));
        StatisticsReporter.report(context, "00347|022", map, true);
    }

    private static boolean isExploreDesktop(Activity activity) {
        double osVersion = SystemPropertiesUtils.getOsVersion();
        int desktopType;
        try {
            desktopType = Settings.System.getInt(
                    activity.getContentResolver(), "current_desktop_type", 0);
        } catch (Exception e) {
            Logger.debug(TAG, "failed to get desktopType");
            desktopType = 0;
        }
        // A Settings failure counts as desktop type 0; only an OS version of exactly 12.0 with
        // desktop type 1 is treated as the explore desktop.
        boolean isNeedForbidden = osVersion == 12.0 && desktopType == 1;
        return isNeedForbidden;
    }
}
