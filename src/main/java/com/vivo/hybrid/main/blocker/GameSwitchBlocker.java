/*
 * Blocks game launches while the game jump switch is closed, either for all apps or for the
 * current app, unless the launch is exempt. shouldIntercept reads the gameJumpSwitch flag, and
 * doIntercept works out the exemption with isExempt before it checks the global switch and then
 * the per-app lists. isExempt checks the black lists first (a built-in rule list and the server's
 * jumpSwitchBlackList), so a black-listed source loses even the rpk and system-app exemptions.
 * Each block shows a tip whose frequency is limited through preferences, and any exception in
 * doIntercept lets the launch continue.
 */
package com.vivo.hybrid.main.blocker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 游戏启动开关拦截器
 * </p>
 */
public class GameSwitchBlocker extends BaseBlocker {
    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Defaults to true, so the checks run when the flag is missing from GameConfig.
        return GameConfig.getInstance().getBoolean("gameJumpSwitch", true);
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        try {
            String gameJumpSwitchList = GameConfig.getInstance()
                    .getString("gameJumpSwitchList", "");
            // A null value is turned into an empty string so that the contains() call below cannot
            // throw.
            if (gameJumpSwitchList == null) {
                gameJumpSwitchList = "";
            }

            boolean inWhiteList = isExempt(options.getContext(), options.getRequest(), options.getAppId(), options.isRpk());
            // True when the URL service switch preference is off, or when the list is exactly the
            // text "all".
            boolean switchAll = !AppPrefs.isUrlServiceSwitch(options.getContext())
                    || TextUtils.equals(gameJumpSwitchList, "all");
            Logger.info("GameSysSwitchBlocker", "check: type: " + options.getRequest().getType() + ", switchAll: " + !switchAll + ", " + options.getAppId());

            // 先检查总开关
            if (switchAll && !inWhiteList) {
                // The tip is shown before the block is reported to the chain.
                showSwitchTip(options.getContext());
                return chain.blockInCallback(options, "switch_close_all");
            }

            // 单独开关检查
            boolean hasSingleCheckClosed;
            JSONArray urls = ConfigManager2.getInstance(options.getContext()).getJSONArray("local_url_black_List");
            // urls entries must match the appId exactly; the gameJumpSwitchList check is a substring
            // search on raw text.
            if (JsonMapUtils.arrayContainsString(urls, options.getAppId()) || gameJumpSwitchList.contains(options.getAppId())) {
                hasSingleCheckClosed = true;
            } else {
                hasSingleCheckClosed = false;
            }
            Logger.info("GameSysSwitchBlocker", "check: single switch is close: " + hasSingleCheckClosed);
            // 如果白名单里面不存在当前APP，且单独的开关关闭
            if (hasSingleCheckClosed && !inWhiteList) {
                showSwitchTip(options.getContext());
                return chain.blockInCallback(options, "switch_close_single");
            }
        } catch (Exception e) {
            // Any failure above resumes the launch instead of blocking it.
            Logger.error("GameSysSwitchBlocker", "doIntercept failed", e);
        }



        return chain.resume(options);
    }

    // 最多提示3次，每次提示间隔大于一周
    private static void showSwitchTip(Context context) {
        // Both preferences default to 0, so on the first call the time check passes and the count
        // is below the limit.
        long showedCount = AppPrefs.getLongPreference(context, "prefs.show_switch_toast_count", 0L);
        long previousShowTipTimestamp = AppPrefs.getLongPreference(
                context, "prefs.show_switch_toast_timestamp", 0L);
        // The week is 1000*60*60*24*7 = 604800000 ms. It still fits in an int, so the product does
        // not overflow before the long comparison.
        boolean timeDiff = System.currentTimeMillis() - previousShowTipTimestamp > 1000 * 60 * 60 * 24 * 7;
        if (showedCount < 3 && timeDiff) {
            Toast.makeText(context, R.string.snackbar_open_switch_tips,
                    Toast.LENGTH_LONG).show();
            AppPrefs.setLongPreference(context, "prefs.show_switch_toast_timestamp", System.currentTimeMillis());
            // The count only rises when the tip is shown. Once it reaches 3, the tip is never
            // shown again.
            AppPrefs.setLongPreference(context, "prefs.show_switch_toast_count", ++showedCount);
        } else {
            Logger.info("GameSysSwitchBlocker", "Do not show tips.");
        }
    }
    /**
     * 白名单：自身加载的包、系统应用、server白名单；命中黑名单时不放行
     */
    private static boolean isExempt(Context context, LaunchSource source, String appId, boolean isRpk) {

        String pkg = source.getPackageName();
        String type = source.getType();

        // The black lists are checked first, so a black-listed launch is not exempt even if it
        // comes from an rpk or a system app.
        if (isInBlackList(context, pkg, type, appId)) {
            Logger.debug("GameSysSwitchBlocker", "in black list");
            return false;
        }

        Logger.debug("GameSysSwitchBlocker", "flag quick rpk: " + isRpk);
        //自身加载的包，直接放行
        if (isRpk) {
            return true;
        }

        // A source counts as a system package if PackageUtils2 reports it as a system app or if
        // its name has one of the listed prefixes. An empty package name never qualifies.
        boolean intentSysApp = (!TextUtils.isEmpty(pkg) && (PackageUtils2.isSystemApp(context, pkg) || isSystemPackage(pkg)));
        Logger.debug("GameSysSwitchBlocker", "flag Sys: " + intentSysApp);
        if (intentSysApp) {
            return true;
        }

        try {
            // An exception here is caught below, and the launch then falls through to not exempt.
            boolean inWhiteList = matchesRule(pkg, type, appId, GameConfig.getInstance().getJSONArray("jumpSwitchWhiteList"));

            Logger.debug("GameSysSwitchBlocker", "flag server: " + inWhiteList);
            if (inWhiteList) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }

        return false;
    }

    /**
     * 黑名单：自身黑名单、服务端黑名单
     */
    private static boolean isInBlackList(Context context, String pkg, String type, String appId) {
        try {
            // Built-in rules that are checked as black-list entries. A launch from the listed
            // source with type deeplink or url matches, whatever its appId, because the appId
            // field is empty.
            String localWhite = "[\n" +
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
                    "]";
            JSONArray sourcesWhiteWhiteList = new JSONArray(localWhite);
            if (matchesRule(pkg, type, appId, sourcesWhiteWhiteList)) {
                Logger.debug("GameSysSwitchBlocker", "in local black list");
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }


        try {
            // The server's jumpSwitchBlackList is checked only if the built-in rules did not
            // match.
            if (matchesRule(pkg, type, appId, GameConfig.getInstance().getJSONArray("jumpSwitchBlackList"))) {
                Logger.debug("GameSysSwitchBlocker", "in server black list");
                return true;
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse server white list", e);
        }

        return false;
    }

    /**
     * An empty or missing field in a rule acts as a wildcard. For example,
     * {"source":"a","type":"","appId":""} matches every launch from package a. A null or empty
     * rule array matches nothing.
     */
    private static boolean matchesRule(String pkg, String type, String appId, JSONArray rules) {
        try {
            if (rules != null && rules.length() > 0) {
                for (int i = 0; i < rules.length(); i++) {
                    // An entry that is not a JSONObject throws ClassCastException. The catch then
                    // returns false without checking the entries after it.
                    JSONObject settingItem = (JSONObject) rules.get(i);
                    String sourceStr = settingItem.optString("source");
                    String typeStr = settingItem.optString("type");
                    String appIdStr = settingItem.optString("appId");
                    boolean pkgMatch = TextUtils.equals(pkg, sourceStr) || TextUtils.isEmpty(sourceStr);
                    boolean typeMatch = TextUtils.equals(type, typeStr) || TextUtils.isEmpty(typeStr);
                    boolean appIdMatch = TextUtils.equals(appId, appIdStr) || TextUtils.isEmpty(appIdStr);

                    if (pkgMatch && typeMatch && appIdMatch) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("GameSysSwitchBlocker", "Error of parse local white list", e);
        }
        return false;
    }

    /**
     * Prefix match on the package name; a null or empty name returns false.
     */
    private static boolean isSystemPackage(String pkg) {
        String[] prefixStr = {"com.vivo.", "com.iqoo.", "com.evmerel."};
        for (String s : prefixStr) {
            if (!TextUtils.isEmpty(pkg) && pkg.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

}
