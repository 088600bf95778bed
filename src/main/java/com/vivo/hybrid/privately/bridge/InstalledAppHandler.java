package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.List;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppHandler {
    private static String logTag = "InstalledAppHandler";

    // 获取当前设备上所有安装包名列表
    public static void queryInstalledApps(ActionRequest req) {
        final Activity activity = req.hybridManager().getActivity();

        // Stays null if anything is thrown while collecting packages, which turns the answer into
        // code 203.
        JSONObject resultData = null;
        try {
            resultData = getInstalledPackagesJson(activity.getApplicationContext());
        } catch (Exception e) {
            Logger.warn(logTag, "getInstalledNativePackages error ", e);
        }
        ActionResponse response = null;
        if (resultData == null) {
            response = new ActionResponse(203, "jsonException ,can not get packages");
        }else{
            response = new ActionResponse(resultData);
        }
        req.callback().answer(response);
    }

    /**
     * Gets installed packages json.
     *
     * @param context the context
     * @return the installed packages json
     * @throws JSONException 异常
     */
    private static JSONObject getInstalledPackagesJson(Context context) throws JSONException {
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks only for basic PackageInfo, which is enough to read package names.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        String packageName;
        JSONObject results = null;
        JSONArray resultPackageArray = new JSONArray();
        for (PackageInfo packageInfo : packageInfos) {
            // Null entries and empty names are skipped, so the array holds only real package
            // names.
            packageName = packageInfo == null ? null : packageInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                resultPackageArray.put(packageName);
            }
        }

        results = new JSONObject();
        // The array is stored as its JSON text, so the caller gets a string such as ["a.b","c.d"]
        // under appPackages instead of a nested array.
        String packages = resultPackageArray.toString();
        results.put("appPackages",packages);
        return results;
    }

    // 获取设备是否支持升级体验版
    public static void getTrialSupport(ActionRequest req) {
        final Activity activity = req.hybridManager().getActivity();

        boolean isSupported = supportsTrialVersion(activity.getApplicationContext());
        // The data is a bare Boolean rather than a JSON object.
        ActionResponse response = new ActionResponse(Boolean.valueOf(isSupported));
        req.callback().answer(response);
    }

    // 打开升级体验版页面
    public static void openUpgradeTrialPage(final ActionRequest req) {
        final Activity activity = req.hybridManager().getActivity();
        String rpkFingerPrint = req.installedAppContext().packageName();
        if(TextUtils.isEmpty(rpkFingerPrint) || !"".equals(rpkFingerPrint)){
            req.callback().answer(new ActionResponse(1001, "permission denied"));
            return;
        }
        if (!supportsTrialVersion(activity)) {
            req.callback().answer(new ActionResponse(203, "not support open upgrade trial page"));
            return;
        }

        // The from query parameter carries this app's own package name.
        Uri paramUri =
                Uri.parse("updater://trial_version?from=" + activity.getPackageName());
        //创建意图
        Intent intent = new Intent(Intent.ACTION_VIEW, paramUri);
        PackageManager manager = activity.getPackageManager();
        ResolveInfo info = manager.resolveActivity(intent, 0);
        boolean result = true;
        // Refuses when no activity resolves, when the resolved activity belongs to this app, or
        // when it is not exported, and answers code 200 with a failure message.
        if (info == null || activity.getPackageName().equals(info.activityInfo.packageName) || !info.activityInfo.exported) {
            req.callback().answer(new ActionResponse(200, "openUpgradeTrialPage failed!"));
            return;
        }

        try {
            //为意图指定目标包名
            intent.setPackage("");
            //启动页面
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed start turns the final answer into ActionResponse.ERROR, but the event below
            // is still reported.
            result = false;
            Logger.warn(logTag, "openUpgradeTrialPage fail,", e);
        }
        reportTrialEvent(req, "");
        req.callback().answer(result ? ActionResponse.SUCCESS : ActionResponse.ERROR);

    }

    // 设备是否支持升级体验版
    private static boolean supportsTrialVersion(Context context) {
        // The package must be installed before its meta-data is read.
        if (!PackageUtils2.isPackageInstalled(context, "")) {
            return false;
        }
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo("", PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                // Bundle.getBoolean returns false when the key is absent, so a manifest without
                // the flag counts as unsupported.
                return app.metaData.getBoolean("support_trial_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(logTag, "isSupport error", e);
        }
        return false;
    }

    // 上报体验版事件
    private static void reportTrialEvent(ActionRequest req, String trialPkg) {
        // rpk_package is the requesting app. The source fields are added only when a launch source
        // exists, and source_channel may be null if the source has no channel parameter.
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("rpk_package", req.installedAppContext().packageName());
        LaunchSource appSource = LaunchSource.currentSource();
        if (appSource != null) {
            eventParams.put("source_pkg", LaunchSource.currentSource().getPackageName());
            eventParams.put("source_type", appSource.getType());
            eventParams.put("source_channel", appSource.getParams().get("channel"));
        }
        StatisticsReporter.reportEvent(req.hybridManager().getActivity(), trialPkg, eventParams, true);
    }
}
