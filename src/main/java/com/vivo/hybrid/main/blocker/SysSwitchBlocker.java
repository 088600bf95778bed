/*
 * Gates launches on the URL service switch kept in preferences and on a per-app close list from
 * remote config. shouldBlock first decides whether the launch is exempt: a black list match makes
 * it non-exempt, otherwise rpk launches, system sources and server white list matches are exempt.
 * A non-exempt launch is blocked when the global switch is off or its appId is in the close list,
 * and a rate-limited toast asks the user to turn the switch on; every other launch resumes.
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
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONObject;

public class SysSwitchBlocker extends BaseBlocker {
    private static final String TAG = "SysSwitchBlocker";
    /**
     * Built-in black list in the entry shape matchesList reads; the empty appId makes each entry
     * cover every app launched with type url from that source. It is parsed anew on each
     * inBlackList call.
     */
    private static final String LOCAL_BLACK_LIST = "[\n" +
            "    {\n" +
            "        \"source\": \"com.vivo.browser\",\n" +
            "        \"type\": \"url\",\n" +
            "        \"appId\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"source\": \"com.vivo.minibrowser\",\n" +
            "        \"type\": \"url\",\n" +
            "        \"appId\": \"\"\n" +
            "    }\n" +
            "]";
    /**
     * Name prefixes isSystemPackage treats as system sources, in addition to what PackageUtils2
     * reports.
     */
    private static final String SYSTEM_SOURCE_PREFIX = "com.vivo.";
    private static final String SYSTEM_SOURCE_PREFIX_IQOO = "com.iqoo.";
    private static final String SYSTEM_SOURCE_PREFIX_BBK = "com.evmerel.";

    // 开关开启的提醒框的一个周期内的提醒次数,超过3次不进行提示
    private static final long TOAST_COUNT_MAX = 3;
    // toast提示所在的周期,单位：毫秒，当前7*24*3600*1000，一周
    private static final long TOAST_COUNT_DURATION = 7 * 24 * 3600 * 1000;

    /**
     * shouldBlock returns true when the launch is exempt, so its result is held as pass and used
     * by both checks. Example: switch on, appId in the close list, source a non-system package in
     * no list, so pass is false and the second check blocks with switch_close_single.
     */
    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        boolean pass = shouldBlock(options.getContext(), options.getRequest(), options.getAppId(), options.isRpk());
        boolean switchOpen = AppPrefs.isUrlServiceSwitch(options.getContext());
        boolean switchAllClose = !switchOpen;
        Logger.info(TAG, "check: type: " + options.getRequest().getType() + ", switchAll: " + !switchAllClose + ", " + options.getAppId());
        if (switchAllClose) {
            if (!pass) {
                showSwitchTips(options.getContext());
                return chain.blockInCallback(options, "switch_close_all");
            }
        }
        boolean isSingleSwitchClose;
        // The close list is read even when the global switch is on; a missing list leaves
        // isSingleSwitchClose false.
        JSONArray jumpSwitchClosePkgList = ConfigManager2.getInstance(
                options.getContext()).getJSONArray("local_url_black_List");
        // Each entry of the list is compared with the appId as a whole.
        isSingleSwitchClose = jumpSwitchClosePkgList != null
                && JsonMapUtils.arrayContainsString(jumpSwitchClosePkgList, options.getAppId());
        Logger.info(TAG, "check: single switch is close: " + isSingleSwitchClose);
        if (isSingleSwitchClose && !pass) {
            showSwitchTips(options.getContext());
            return chain.blockInCallback(options, "switch_close_single");
        }
        return chain.resume(options);
    }

    /**
     * The tip shows only when fewer than three have been counted and more than a week has passed
     * since the last one. On the first call the timestamp is 0, so the elapsed time far exceeds
     * 604,800,000 ms and the tip shows, storing now and count 1. A call two days later is skipped
     * by the time check.
     */
    private static void showSwitchTips(Context context) {
        long preCount = AppPrefs.getLongPreference(context, "prefs.show_switch_toast_count", 0L);
        long preTimestamp = AppPrefs.getLongPreference(context, "prefs.show_switch_toast_timestamp", 0L);
        boolean timeEnable = (System.currentTimeMillis()-preTimestamp) > TOAST_COUNT_DURATION;
        if (preCount < TOAST_COUNT_MAX && timeEnable) {
            Toast.makeText(context, R.string.snackbar_open_switch_tips, Toast.LENGTH_LONG).show();
            AppPrefs.setLongPreference(context, "prefs.show_switch_toast_timestamp", System.currentTimeMillis());
            AppPrefs.setLongPreference(context, "prefs.show_switch_toast_count", preCount + 1L);
        } else {
            Logger.info(TAG, "Do not show tips.");
        }
    }

    /**
     * Returns true for an exempt launch. The black list is checked first, so a listed launch is
     * never exempt even as an rpk or a system source; after that the first of rpk, system source
     * or server white list to match makes it exempt.
     */
    private static boolean shouldBlock(Context context, LaunchSource request, String appId, boolean isQuickRpk) {
        String source = request.getPackageName();
        String type = request.getType();
        if (inBlackList(context, source, type, appId)) {
            Logger.debug(TAG, "in black list");
            return false;
        }

        Logger.debug(TAG, "flag quick rpk: " + isQuickRpk);
        // quick app rpk launches pass
        if(isQuickRpk)
            return true;

        // system sources pass
        boolean systemSource = !TextUtils.isEmpty(source) && (PackageUtils2.isSystemApp(context, source) || isSystemPackage(source));
        Logger.debug(TAG, "flag Sys: " + systemSource);
        if (systemSource) {
            return true;
        }

        // server white list
        boolean serverWhite = false;
        // A failure here is logged and leaves serverWhite false, so the launch stays non-exempt.
        try {
            serverWhite = matchesList(source, type, appId,
                    ConfigManager2.getInstance(context).getJSONArray("jumpSwitchWhiteList"));
            Logger.debug(TAG, "flag server: " + serverWhite);
        } catch (Exception e) {
            Logger.warn(TAG, "Error of parse server white list", e);
        }
        if(serverWhite)
            return true;

        return false;
    }

    /**
     * The built-in list is checked before jumpSwitchBlackList; each stage catches its own
     * exception, so a failure in the first still lets the second run, and a failure counts as no
     * match.
     */
    private static boolean inBlackList(Context context, String source, String type, String appId) {
        // local black list
        try {
            boolean localBlack = matchesList(source, type, appId, new JSONArray(LOCAL_BLACK_LIST));
            if (localBlack) {
                Logger.debug(TAG, "in local black list");
                return true;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Error of parse server white list", e);
        }

        // server black list
        try {
            boolean inServerBlack = matchesList(source, type, appId,
                    ConfigManager2.getInstance(context).getJSONArray("jumpSwitchBlackList"));
            if (inServerBlack) {
                Logger.debug(TAG, "in server black list");
                return true;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Error of parse server white list", e);
        }
        return false;
    }

    /**
     * Returns true on the first entry whose three fields all match. Example: {source: S, type:
     * url, appId: ""} matches source S with type url for any appId, but not type iframe. A null or
     * empty list gives false; an entry that is not a JSON object throws and ends the scan with
     * false.
     */
    private static boolean matchesList(final String source, final String type,
                                       final String appId, JSONArray list) {
        try {
            if (list == null || list.length() <= 0) {
                return false;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject value = (JSONObject) list.get(i);
                String cfgSource = value.optString("source");
                String cfgType = value.optString("type");
                String cfgAppId = value.optString("appId");

                // an empty config field matches any value
                boolean sourcePass = TextUtils.equals(source, cfgSource) ||
                        TextUtils.isEmpty(cfgSource);
                boolean typePass = TextUtils.equals(type, cfgType) || TextUtils.isEmpty(cfgType);
                boolean appIdPass = TextUtils.equals(appId, cfgAppId) || TextUtils.isEmpty(cfgAppId);
                if (sourcePass && typePass && appIdPass) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.warn(TAG, "Error of parse local white list", e);
            return false;
        }
    }

    /**
     * Null or empty names give false.
     */
    private static boolean isSystemPackage(final String pkgName) {
        String[] prefixList = new String[]{
                SYSTEM_SOURCE_PREFIX,
                SYSTEM_SOURCE_PREFIX_IQOO,
                SYSTEM_SOURCE_PREFIX_BBK
        };
        for (int i = 0; i < prefixList.length; i++) {
            if (!TextUtils.isEmpty(pkgName) && pkgName.startsWith(prefixList[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every options value; the block decision is made in doIntercept.
     */
    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        return true;
    }
}
