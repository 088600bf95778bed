/*
 * Decides whether an external jump into a game should be blocked, based on the caller's package,
 * source type and a data value, and shows a rate-limited toast when it is. shouldIntercept applies
 * only when the gameJumpSwitch config is on (default true). doIntercept then combines isAllowed
 * (blacklists, the quick-app flag, system packages, the server whitelist) with the global URL
 * service switch and the per-data switch list. Rules are JSON arrays of objects with source, type
 * and appId fields, matched by matchesRule with empty fields acting as wildcards. Any exception
 * inside doIntercept lets the jump through.
 */
package com.vivo.hybrid.game.jumpswitch;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description： 外部跳转系统功能开关
 */
public class JumpSwitchBlocker {
    /**
     * Returns true when the jump is blocked; with the feature switch off it never blocks.
     */
    public static boolean shouldIntercept(Context context, Source source, String data, boolean onlyByQuick) {
        if (!isGameJumpEnabled()) {
            return false;
        } else {
            return doIntercept(context, source, data, onlyByQuick);
        }
    }

    public static boolean isGameJumpEnabled() {
        return GameConfig.getInstance().getBoolean("gameJumpSwitch", true);
    }

    private static boolean doIntercept(Context context, Source source, String data, boolean onlyByQuick) {
        // A null config value becomes an empty string so that the contains check below cannot fail
        // on it.
        String singleType = "";
        try {
            String _singleType = GameConfig.getInstance().getString("gameJumpSwitchList", "");
            if (_singleType != null) {
                singleType = _singleType;
            }

            // 判断黑白名单
            boolean isPass = isAllowed(context, source, data, onlyByQuick);

            boolean isOpenAll = false;
            // Open-all needs the URL service switch on and the list not exactly "all"; setting
            // "all" forces the stricter path even when the service switch is on.
            if (AppPrefs.isUrlServiceSwitch(context) && !TextUtils.equals(singleType, "all")) {
                isOpenAll = true;
            }
            Logger.info("GameSysSwitchBlocker", "check: type: " + source.getType() + ", switchAll: " + isOpenAll + ", " + data);
            // Without open-all, any caller that isAllowed rejects is blocked.
            if (!isOpenAll && !isPass) {
                showSwitchTip(context);
                return true;
            }

            // 判断单独开关
            JSONArray localBlackList = ConfigManager2.getInstance(context).getJSONArray("local_url_black_List");
            // Each entry of the array is compared with data as a whole; the list string is a
            // substring match.
            boolean isSingleClose = (localBlackList != null && JsonMapUtils.arrayContainsString(localBlackList, data)) || singleType.contains(data);

            // Because any string contains the empty string, an empty data value always counts as
            // individually closed here.
            Logger.info("GameSysSwitchBlocker", "check: single switch is close: " + isSingleClose);

            // Even with open-all, a closed per-data switch blocks callers that isAllowed rejects;
            // allowed callers are never blocked.
            if (isSingleClose && !isPass) {
                showSwitchTip(context);
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "doIntercept failed", e);
        }
        return false;
    }

    private static void showSwitchTip(Context context) {
        // The toast appears at most 3 times in all, at least 7 days apart. 7 days is 604,800,000
        // ms, which fits in an int. A stored time of 0 makes the first call show.
        long showShortcutLimitCount = AppPrefs.getLongPreference(
                context, "prefs.show_switch_toast_count", 0L);
        long preShowShortcutTime = AppPrefs.getLongPreference(
                context, "prefs.show_switch_toast_timestamp", 0L);
        boolean isLastTimePassSevenDay = System.currentTimeMillis()
                - preShowShortcutTime > 7 * 24 * 60 * 60 * 1000;

        if (showShortcutLimitCount < 3 && isLastTimePassSevenDay) {
            // 显示toast
            ToastUtils.makeToast(context, R.string.game_open_switch_tips, Toast.LENGTH_LONG).show();

            // 真实显示Toast了 才记录
            AppPrefs.setLongPreference(context,
                    "prefs.show_switch_toast_timestamp", System.currentTimeMillis());
            // The count rises only when the toast is actually shown, so after 3 shows it never
            // appears again.
            AppPrefs.setLongPreference(context,
                    "prefs.show_switch_toast_count", showShortcutLimitCount + 1);
        } else {
            Logger.info("GameSysSwitchBlocker", "Do not show tips.");
        }

    }

    /**
     * Checks run in order, and a blacklist match denies the caller even if it is quick-app only, a
     * system package or whitelisted.
     */
    private static boolean isAllowed(Context context, Source source, String data, boolean onlyByQuick) {
        String pkgName = source.getPackageName();
        String type = source.getType();

        boolean inBlack = isInBlackList(context, pkgName, type, data);
        if (inBlack) {
            Logger.debug("GameSysSwitchBlocker", "in black list");
            return false;
        }

        Logger.debug("GameSysSwitchBlocker", "flag quick rpk: " + onlyByQuick);
        if (onlyByQuick) {
            return true;
        }

        // An empty package name never counts as system.
        boolean sys = !TextUtils.isEmpty(pkgName)
                && (PackageUtils2.isSystemApp(context, pkgName) || isSystemPackage(pkgName));
        Logger.debug("GameSysSwitchBlocker", "flag Sys: " + sys);
        if (sys) {
            return true;
        }

        // 服务端白名单，总白名单，通过白名单的放开
        try {
            JSONArray jsonArray = GameConfig.getInstance().getJSONArray("jumpSwitchWhiteList");
            boolean isDataForever = matchesRule(pkgName, type, data, jsonArray);
            Logger.debug("GameSysSwitchBlocker", "flag server: " + isDataForever);
            if (isDataForever) {
                return true;
            }

        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }
        return false;
    }

    private static boolean isInBlackList(Context context, String pkgName, String type, String data) {
        try {
            // Built-in rules block two source types, deeplink and url, for one fixed source
            // package; the empty appId matches any data.
            JSONArray jsonArray = new JSONArray("[\n" +
                    "    {\n" +
                    "        \"source\": \"com.vivo.space\",\n" +
                    "        \"type\": \"deeplink\",\n" +
                    "        \"appId\": \"\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"source\": \"com.vivo.space\",\n" +
                    "        \"type\": \"url\",\n" +
                    "        \"appId\": \"\"\n" +
                    "    }\n" +
                    "]");
            if (matchesRule(pkgName, type, data, jsonArray)) {
                Logger.debug("GameSysSwitchBlocker", "in local black list");
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }


        try {
            // Server rules are checked even when the built-in list failed to parse.
            JSONArray jsonArray = GameConfig.getInstance().getJSONArray("jumpSwitchBlackList");
            if (matchesRule(pkgName, type, data, jsonArray)) {
                Logger.debug("GameSysSwitchBlocker", "in server black list");
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }

        return false;
    }

    /**
     * A field that is empty or missing (optString gives "") is a wildcard, so a rule with all
     * three fields empty matches every caller. A non-object entry throws, and the whole list then
     * returns false, even if a later entry would match.
     */
    private static boolean matchesRule(String pkgName, String type, String data, JSONArray jsonArray) {
        try {
            if (jsonArray == null || jsonArray.length() <= 0) {
                return false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String source = jsonObject.optString("source");
                String singleType = jsonObject.optString("type");
                String singleData = jsonObject.optString("appId");

                // For example, the rule {source:"", type:"url", appId:""} matches any url source
                // whatever its package or data.
                boolean sourceEqual = TextUtils.equals(pkgName, source) || TextUtils.isEmpty(source);
                boolean typeEqual = TextUtils.equals(type, singleType) || TextUtils.isEmpty(singleType);
                boolean appIdEqual = TextUtils.equals(data, singleData) || TextUtils.isEmpty(singleData);

                if (sourceEqual && typeEqual && appIdEqual) {
                    return true;
                }
            }

        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse local white list", e);
            return false;
        }
        return false;
    }

    /**
     * Any package starting with one of these three prefixes counts as system, whether or not it is
     * actually installed as a system app.
     */
    private static boolean isSystemPackage(String pkgName) {
        String[] systemPrefix = new String[]{"com.vivo.", "com.iqoo.", "com.evmerel."};
        for (int i = 0; i < systemPrefix.length; ++i) {
            if (!TextUtils.isEmpty(pkgName) && pkgName.startsWith(systemPrefix[i])) {
                return true;
            }
        }
        return false;
    }

}
