/*
 * Answers routing policy questions from JSON arrays read through ConfigManager2: whether a quick
 * app may open another quick app or a native app, whether a confirmation dialog is shown, and how
 * a host string matches two pay-related lists. The rpk and app lists pair source packages under
 * "rpk" with targets under "targetRpk" or "app", and the value "all" in any letter case matches
 * any package. Blacklist hits return "forbidden", and whitelist hits suppress the dialog, which is
 * otherwise shown by default. A JSON error inside one element is logged and only that element is
 * skipped, except in a(), where it ends the scan.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.main.webview.GameWebActivity;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.QuickAppSettingActivity;

import org.brivirel.runtime.RouterPolicy;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterPolicyProvider extends RouterPolicy {
    private static final String TAG = "VivoRouterManageProviderImpl";
    /**
     * If either the source or the target is one of these, shouldShowRpkDialog returns false before
     * any config is read.
     */
    public static final String[] internalPackages = {"com.quickapp.center", "com.vivo.quickgamecenter", "com.city.service"};

    @Override
    public boolean isRpkForbidden(Context context, String sourcePackage, String targetPackage) {
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray routerBlacklist = configManager.getJSONArray("routerRpkBlacklist");
        if (routerBlacklist == null || routerBlacklist.length() < 1 || TextUtils.isEmpty(sourcePackage) || TextUtils.isEmpty(targetPackage)) {
            return false;
        }
        for (int i = 0; i < routerBlacklist.length(); i++) {
            try {
                JSONObject blacklistInfo = routerBlacklist.getJSONObject(i);
                // An element without "rpk" ends the whole scan with false; later elements are not
                // examined.
                if (!blacklistInfo.has("rpk")) {
                    return false;
                }
                JSONArray blackSoucePackage = blacklistInfo.getJSONArray("rpk");
                for (int j = 0; j < blackSoucePackage.length(); j++) {
                    String source = blackSoucePackage.getString(j);
                    if (sourcePackage.equals(source) || "all".equals(source.toLowerCase())) {
                        // The source matched but there is no target list: break leaves this
                        // element's source loop and the scan moves on to the next element.
                        if (!blacklistInfo.has("targetRpk")) {
                            break;
                        }
                        JSONArray blackTargetPackages = blacklistInfo.getJSONArray("targetRpk");
                        for (int k = 0; k < blackTargetPackages.length(); k++) {
                            String target = blackTargetPackages.getString(k);
                            if (targetPackage.equals(target) || "all".equals(target.toLowerCase())) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "get router rpk blacklist fail,", exception);
            }
        }
        return false;
    }

    @Override
    public boolean shouldShowRpkDialog(Context context, String sourcePackage, String targetPackage) {
        for (int i = 0; i < internalPackages.length; i++) {
            if (TextUtils.equals(internalPackages[i], sourcePackage) || TextUtils.equals(internalPackages[i], targetPackage)) {
                return false;
            }
        }
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray whitelist = configManager.getJSONArray("openRpkDialogWhitelist");
        if (whitelist == null || whitelist.length() < 1 || TextUtils.isEmpty(sourcePackage) || TextUtils.isEmpty(targetPackage)) {
            return true;
        }
        for (int i = 0; i < whitelist.length(); i++) {
            try {
                JSONObject whitelistInfo = whitelist.getJSONObject(i);
                // An element without "rpk" ends the scan with true, i.e. the dialog is shown.
                if (!whitelistInfo.has("rpk")) {
                    return true;
                }
                JSONArray whiteSourcePackage = whitelistInfo.getJSONArray("rpk");
                for (int j = 0; j < whiteSourcePackage.length(); j++) {
                    String source = whiteSourcePackage.getString(j);
                    if (sourcePackage.equals(source) || "all".equals(source.toLowerCase())) {
                        if (!whitelistInfo.has("targetRpk")) {
                            break;
                        }
                        JSONArray whiteTargetPackages = whitelistInfo.getJSONArray("targetRpk");
                        for (int k = 0; k < whiteTargetPackages.length(); k++) {
                            String target = whiteTargetPackages.getString(k);
                            if (targetPackage.equals(target) || "all".equals(target.toLowerCase())) {
                                return false;
                            }
                        }
                    }
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "get router rpk dialog whitelist fail,", exception);
            }
        }
        return true;
    }

    @Override
    public boolean isAppForbidden(Context context, String sourcePackage, String appPackage, ResolveInfo resolveInfo) {
        if (canStartInternally(context, sourcePackage, appPackage, resolveInfo)) {
            Logger.info(TAG, sourcePackage + " can not start internal activity");
            return true;
        }
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray routerBlacklist = configManager.getJSONArray("routerAppBlacklistNew");
        if (routerBlacklist == null || sourcePackage == null || appPackage == null) {
            return false;
        }
        for (int i = 0; i < routerBlacklist.length(); i++) {
            try {
                JSONObject rpkWithAppsName = routerBlacklist.getJSONObject(i);
                String rpkName = rpkWithAppsName.getString("rpk");
                if ("all".equals(rpkName.toLowerCase()) || sourcePackage.equals(rpkName)) {
                    JSONArray appsName = rpkWithAppsName.getJSONArray("app");
                    for (int j = 0; j < appsName.length(); j++) {
                        String nameValue = appsName.getString(j);
                        if (appPackage.equals(nameValue) || "all".equals(nameValue.toLowerCase())) {
                            return true;
                        }
                    }
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "get router app blacklist fail,", exception);
            }
        }
        return false;
    }

    @Override
    public boolean shouldShowAppDialog(Context context, String sourcePackage, String appPackage, ResolveInfo resolveInfo) {
        if (PackageUtils2.isSystemApp(context, appPackage)) {
            return false;
        }
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray routerWhitelist = configManager.getJSONArray("openAppDialogWhitelistNew");
        if (routerWhitelist == null || sourcePackage == null || appPackage == null) {
            return true;
        }
        for (int i = 0; i < routerWhitelist.length(); i++) {
            try {
                JSONObject whitelistInfo = routerWhitelist.getJSONObject(i);
                String rpkName = whitelistInfo.getString("rpk");
                if ("all".equals(rpkName.toLowerCase()) || sourcePackage.equals(rpkName)) {
                    JSONArray appsName = whitelistInfo.getJSONArray("app");
                    for (int j = 0; j < appsName.length(); j++) {
                        String nameValue = appsName.getString(j);
                        if (appPackage.equals(nameValue) || "all".equals(nameValue.toLowerCase())) {
                            return false;
                        }
                    }
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "get router dialog whitelist fail,", exception);
            }
        }
        return true;
    }

    @Override
    public boolean a(Context context, String host) {
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray webpayBlacklist = configManager.getJSONArray("webpayBlacklist");
        if (webpayBlacklist != null) {
            try {
                for (int i = 0; i < webpayBlacklist.length(); i++) {
                    String blackUrl = webpayBlacklist.getString(i);
                    if (!TextUtils.isEmpty(blackUrl) && host.startsWith(blackUrl)) {
                        return true;
                    }
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "get alipay blaklist fail ", exception);
            }
        }
        return false;
    }

    @Override
    public boolean b(Context context, String host) {
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        JSONArray callbackGreyList = configManager.getJSONArray("webpayGreyList");
        if (callbackGreyList != null && callbackGreyList.length() > 0) {
            for (int i = 0; i < callbackGreyList.length(); i++) {
                try {
                    String greyHost = callbackGreyList.getString(i);
                    if (host.equals(greyHost) || "all".equals(greyHost.toLowerCase())) {
                        return true;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "get webpay grey list fail", e);
                }
            }
        }
        return false;
    }

    //目标为本应用内部页面时是否禁止打开（设置页除外，游戏网页仅允许快游戏中心打开）
    private boolean canStartInternally(Context context, String sourcePackage, String appPackage, ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            return false;
        }
        String clsName = resolveInfo.activityInfo.name;
        // Holds this application's package name, compared with the target package.
        String currentActivity = context.getPackageName();
        if (currentActivity.equals(appPackage)) {
            if (QuickAppSettingActivity.class.getCanonicalName().equals(clsName)) {
                return false;
            } else if (GameWebActivity.class.getCanonicalName().equals(clsName)) {
                if ("com.vivo.quickgamecenter".equals(sourcePackage)) {
                    return false;
                }
                return true;
            }
            return true;

        }
        return false;
    }

    @Override
    public boolean a() {
        return true;
    }

}
