/*
 * Decides whether a routing snackbar should be shown for a quick app opened by another app, and
 * acts on it. shouldShowSnackbar filters by launch source, a per-source display count kept in the
 * app's own preferences, a config blacklist and a configured allow or deny list. While a
 * LauncherActivity is active, the helpers attach permissions, a dialog or the package to the
 * snackbar from SnackBarPopup, and the three-argument showSnackbar later acts on them.
 */
package com.vivo.hybrid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.filter.BlackItem;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.permission.NotificationPermissionManager2;
import com.vivo.hybrid.popup.SnackBarPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.permission.PermissionProvider;
import org.brivirel.cache.CacheManager2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.source.AppSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnackbarUtils {

    /**
     * Preferences of the last rpkPackage passed to getSnackCount or setSnackCount, with
     * prefsPackage naming it; both are static, so every caller shares this cache.
     */
    private static SharedPreferences prefs;
    private static String prefsPackage;

    public static void showSnackbar(Activity activity, String rpkPackage, HybridSnackbar snackbar) {
        // A pending notification permission dialog takes priority and replaces the snackbar action
        // entirely.
        if (NotificationPermissionManager2.getInstance().shouldShowNotificationDialog(activity, rpkPackage)) {
            NotificationPermissionManager2.getInstance().showNotificationPermissionDialog(activity, rpkPackage);
            return;
        }
        if (snackbar == null) {
            return;
        }
        // An attached dialog wins over queued permissions; with neither, nothing happens.
        Dialog dialog = snackbar.getDialog();
        if (dialog != null) {
            dialog.show();
        } else {
            Set<String> permissions = snackbar.getTags();
            if(permissions == null || permissions.size()<1){
                return;
            }
            PermissionProvider permissionProvider = (PermissionProvider)ProviderManager.getDefault()
                    .getProvider("permission");
            // Each tag is requested through the permission provider, one call per permission.
            for(String permission:permissions){
                permissionProvider.requestPermission(activity, permission);
            }

        }
    }

    /**
     * Adds permission to the snackbar already showing, so that tapping it requests this one too.
     */
    public static void showSnackbar(Activity activity, String permission) {
        // Only LauncherActivity hosts the snackbar, so other activities are ignored here and in
        // the helpers below.
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        HybridSnackbar snackbar = SnackBarPopup.getSnackBar();
        if (snackbar != null) {
            snackbar.addTag(permission);
        }
    }

    /**
     * rpkPackage is not consulted; the answer depends only on whether the current snackbar is
     * showing.
     */
    public static boolean isSnackbarShowing(Activity activity, String rpkPackage) {
        if (!(activity instanceof LauncherActivity)) {
            return false;
        }
        HybridSnackbar snackbar = SnackBarPopup.getSnackBar();
        if (snackbar != null && snackbar.isShowing()) {
            return true;
        }
        return false;
    }

    public static void attachDialog(Activity activity, Dialog dialog) {
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        HybridSnackbar snackbar = SnackBarPopup.getSnackBar();
        if (snackbar != null) {
            snackbar.setDialog(dialog);
        }
    }

    public static void handlePermission(Activity activity, String rpkPackage) {
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        HybridSnackbar snackbar = SnackBarPopup.getSnackBar();
        if (snackbar != null) {
            snackbar.setRpkPackage(rpkPackage);
        }
    }

    /**
     * Checks run in order and the first decisive one returns: launch from a cached rpk, launch by
     * a non-third-party app, a display count at or above routerSnackbarCount (default 5), or a
     * match in the resources blacklist each give false; otherwise routerSnackbarList decides.
     */
    public static boolean shouldShowSnackbar(Activity activity, String rpkPackage) {
        AppSource source = AppSource.getInstance();
        String sourcePkg = source.getPackageName();
        // A source package present in the rpk cache marks a launch from another quick app.
        boolean fromRpk = CacheManager2.getInstance(activity).hasCache(sourcePkg);
        if (fromRpk) {
            com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "from rpk");
            return false;
        }
        if (!PackageUtils2.isThirdPartyApp(activity, sourcePkg)) {
            com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "start by system");
            return false;
        }
        int totalCount = ConfigManager2.getInstance(activity).getInt("routerSnackbarCount", 5);
        // Counts are kept per rpk and source pair; setSnackCount stores them.
        if (getSnackCount(rpkPackage, sourcePkg) >= totalCount) {
            com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "reached times " + totalCount);
            return false;
        }
        List<BlackItem> blacklist = ConfigManager2.getInstance(activity).getList("resources");
        if (blacklist != null && blacklist.size() > 0) {
            for (BlackItem item : blacklist) {
                if (item.matches(activity, source.getPackageName(), source.getType(), source.getExtra().get("channel"), rpkPackage)) {
                    com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "match router blacklist");
                    return false;
                }
            }
        }

        if (isInSnackbarList(activity, rpkPackage, sourcePkg)) {
            com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "match blacklist");
            return true;
        }
        return false;
    }

    /**
     * With "black" false, a matching entry gives true and no match false; with "black" true both
     * results flip. An entry matches when one of its "rpk" values equals rpkPackage or is "all" in
     * any case, and one of its "source" values does the same for sourcePackage. Example: black
     * false, rpk ["all"], source ["com.a"]: source com.a gives true, others false. A missing or
     * empty config gives false.
     */
    public static boolean isInSnackbarList(Context context, String rpkPackage, String sourcePackage) {
        JSONObject jsonObject = ConfigManager2.getInstance(context).getJSONObject("routerSnackbarList");
        if(jsonObject == null || jsonObject.length() <= 0) {
            com.vivo.hybrid.log.Logger.debug("SnackbarUtils", "snackbar list is null");
            return false;
        }
        try {
            boolean isBlacklist = jsonObject.optBoolean("black", false);
            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    if (entry != null) {
                        JSONArray rpks = entry.optJSONArray("rpk");
                        JSONArray sources = entry.optJSONArray("source");
                        // Entries lacking either array, or with an empty one, cannot match.
                        if (rpks != null && sources != null && rpks.length() >= 1 && sources.length() >= 1) {
                            for (int j = 0; j < rpks.length(); j++) {
                                String rpk = rpks.getString(j);
                                if (TextUtils.equals(rpkPackage, rpk) || TextUtils.equals("all", rpk.toLowerCase())) {
                                    for (int k = 0; k < sources.length(); k++) {
                                        String source = sources.getString(k);
                                        if (TextUtils.equals(sourcePackage, source) || TextUtils.equals("all", source.toLowerCase())) {
                                            return !isBlacklist;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return isBlacklist;
        } catch (JSONException e) {
            com.vivo.hybrid.log.Logger.error("SnackbarUtils", "get snackbar list fail", e);
            // A list element that is not an object makes getJSONObject throw, ending the check
            // with false whatever the black flag says.
            return false;
        }
    }

    public static void reportSnackbar(Context context, String event, String rpkPkg, String sourcePkg, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPkg);
        params.put("source_pkg", sourcePkg);
        params.put("source_type", type);
        StatisticsReporter.reportEvent(context, event, params, true);
    }

    /**
     * Example: source com.a.b reads key snack_comab; a missing key gives 0.
     */
    public static int getSnackCount(String rpkPackage, String sourcePackage) {
        // Preferences are fetched through the engine of rpkPackage and reused while it stays the same.
        if (prefs == null || !TextUtils.equals(prefsPackage, rpkPackage)) {
            // Switching rpkPackage reloads preferences from that package's HapEngine context, so
            // counts are kept per quick app.
            prefs = HapEngine.getInstance(rpkPackage).getApplicationContext().getSharedPreferences();
            prefsPackage = rpkPackage;
        }
        return prefs.getInt("snack_" + sourcePackage.replace(".", ""), 0);
    }

    public static void setSnackCount(String rpkPackage, String sourcePackage, int count) {
        if (prefs == null || !TextUtils.equals(prefsPackage, rpkPackage)) {
            prefs = HapEngine.getInstance(rpkPackage).getApplicationContext().getSharedPreferences();
            prefsPackage = rpkPackage;
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following getSnackCount sees the new value.
        prefs.edit().putInt("snack_" + sourcePackage.replace(".", ""), count).apply();
    }

}
