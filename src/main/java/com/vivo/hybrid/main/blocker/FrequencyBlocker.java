/*
 * Blocks a launch when the same source package opens a quick app again sooner than a threshold
 * taken from server config. shouldIntercept lets iframe launches (unless the iframe switch is on),
 * rpk-originated launches, launches from the host package and whitelisted signed deeplinks
 * through; every other launch reaches checkFrequency. recordStart and checkFrequency share one
 * static map keyed by source package, so a start recorded there is what the next launch from that
 * source is measured against. checkFrequency also fills the BlockInfo fields (startInterval,
 * blockType, nameList, resultDesc), and doIntercept reuses blockType when it blocks.
 */
package com.vivo.hybrid.main.blocker;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenSettingUtils;

import java.util.HashMap;

import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快应用频繁启动拦截器
 * 条件：
 * 1、iframe 开关
 * 2、rpk 启动
 */
public class FrequencyBlocker extends BaseBlocker {
    /**
     * Holds two entries per source package: "<pkg>_pkg" maps to the appId last started from it,
     * and "<pkg>_time" maps to the elapsedRealtime of that start as a string. It is static, so
     * records last for the process and are shared by every instance.
     */
    private static HashMap<String, String> lastStartRecords = new HashMap<>();

    @Override
    public boolean shouldIntercept(StartUpOptions options) {

        // 1、iframe 开关
        if (TextUtils.equals("iframe", options.getRequest().getType())
                && !isIframeFrequencyEnabled(options)) {
            // An iframe launch is exempt from the frequency check unless the config flag
            // iframeEnableFrequency is true; it defaults to false.
            return false;
        }

        // 2、rpk 启动
        if (options.isRpk()) {
            return false;
        }

        // A launch whose source is the host package itself is let through, and the reason is
        // stored for stats.
        if ("com.vivo.hybrid".equals(options.getRequest().getPackageName())) {
            Logger.debug("FrequencyBlocker", "start rpk by hybrid");
            options.getStatInfo().resultDesc = "start rpk by hybrid";
            return false;
        }

        SignToken signToken = options.getSignToken();
        String channel = options.getRequest().getParams().get("channel");
        // Only a deeplink whose sign token exists, has passed its check and has a whitelisted
        // check source id escapes the check. A null token, a failed check, any other channel or a
        // source not on the list all lead to interception.
        return signToken == null || !signToken.isCheckPassed()
                || !TextUtils.equals("deeplink", channel)
                || !SignTokenSettingUtils.isInWhiteList(options.getContext(), signToken.getCheckSourceId());
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        // A true result means the gap since the last start is below the threshold. checkFrequency
        // has already set blockType for that case before returning.
        if (checkFrequency(options, lastStartRecords)) {
            return chain.blockInCallback(options, options.getStatInfo().blockType);
        }
        return chain.resume(options);
    }

    /**
     * 记录成功加载某个 Rpk 的时间以及source
     */
    public static void recordStart(StartUpOptions options) {

        // Installed launches are not recorded, so they neither start nor reset the interval for
        // their source.
        if (options.isInstalled()) {
            return;
        }

        LaunchSource source = options.getRequest();

        // The key is the source package, not the app, so the next launch from this source is
        // measured against this start whichever app it opens.
        lastStartRecords.put(source.getPackageName() + "_pkg", options.getAppId());
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so the
        // difference taken later cannot jump when the user changes the time.
        lastStartRecords.put(source.getPackageName() + "_time", String.valueOf(SystemClock.elapsedRealtime()));
    }

    private static boolean checkFrequency(StartUpOptions options, HashMap<String, String> lastStartRecords) {

        final Context context = options.getContext();
        final String pkg = options.getRequest().getPackageName();
        final String channel = options.getRequest().getParams().get("channel");
        final String appId = options.getAppId();

        DispatcherUtils.BlockInfo blockInfo = options.getStatInfo();


        // Without a source package or an appId there is nothing to look up, so the launch is
        // allowed.
        if (TextUtils.isEmpty(pkg) || lastStartRecords == null || TextUtils.isEmpty(appId)) {
            blockInfo.resultDesc = "pkg is null";
            Logger.debug("FrequencyBlocker", "get start interval fail,pkg = " + appId + ", source = " + pkg);
            return false;
        }

        //initial value: not limit
        long controlThreshold = 0;
        // Reported as "0" until a previous start from this source is found.
        blockInfo.startInterval = controlThreshold + "";

        final String lastTimestamp = lastStartRecords.get(pkg + "_time");


        // No earlier start from this source means this is its first launch, which is never
        // blocked.
        if (TextUtils.isEmpty(lastTimestamp)) {
            //first_start
            blockInfo.resultDesc = "first rpk from current source";
            Logger.debug("FrequencyBlocker", "first rpk from current source");
            return false;
        }

        //an not first start
        final long startIntervalActually = SystemClock.elapsedRealtime() - Long.parseLong(lastTimestamp);
        // For example, a last start at 10000 and a current clock of 11500 give "1500".
        blockInfo.startInterval = Long.toString(startIntervalActually);

        //white list

        if (PackageUtils2.isSystemApp(context, pkg) || PackageUtils2.isVivoPackage(pkg)) {
            //system app with privilege
            blockInfo.resultDesc = "start rpk by system app";
            // Sources that are system apps or vivo packages are exempt before any threshold is
            // looked up.
            Logger.debug("FrequencyBlocker", "start rpk by system app");
            return false;
        }

        boolean isSamePkg = false;

        // Same app as the last start from this source; this selects the stricter same-app
        // threshold below.
        if (TextUtils.equals(appId, lastStartRecords.get(pkg + "_pkg"))) {
            Logger.debug("FrequencyBlocker", "start same rpk ");
            isSamePkg = true;
        }


        //start control whitelist
        JSONArray startContrlWhitelist = ConfigManager2.getInstance(context).getJSONArray("startControlWhitelist");
        // An entry exempts the launch only when its source, channel and rpk arrays all match. A
        // value of "all" in an array matches anything. A malformed entry is logged and the loop
        // moves on to the next entry.
        if (startContrlWhitelist != null && startContrlWhitelist.length() > 0) {
            for (int i = 0; i < startContrlWhitelist.length(); i++) {
                try {
                    JSONObject settingItem = startContrlWhitelist.getJSONObject(i);
                    JSONArray sourceAry = settingItem.getJSONArray("source");
                    JSONArray channelAry = settingItem.getJSONArray("channel");
                    JSONArray rpkAry = settingItem.getJSONArray("rpk");

                    if (matchesAny(sourceAry, pkg) && matchesAny(channelAry, channel) && matchesAny(rpkAry, appId)) {
                        blockInfo.resultDesc = "match start control whitelist";
                        return false;
                    }
                } catch (JSONException e) {
                    Logger.error("FrequencyBlocker", "get source from startControlWhitelist fail", e);
                }
            }
        }

        //use control threshold (default)
        Logger.debug("FrequencyBlocker", "calculate start interval");

        String logStr = "";
        boolean isInStartControlList = false;
        // A plain array of appIds. Membership picks the control-list threshold and sets nameList.
        JSONArray openRpkControlList = ConfigManager2.getInstance(context).getJSONArray("startControlList");
        if (openRpkControlList != null && openRpkControlList.length() > 0) {
            for (int i = 0; i < openRpkControlList.length(); i++) {
                try {
                    if (TextUtils.equals(appId, openRpkControlList.getString(i))) {
                        isInStartControlList = true;
                        break;
                    }
                } catch (JSONException e) {
                    logStr = "get package name from openRpkControlList fail";
                    Logger.error("FrequencyBlocker", logStr, e);
                }
            }
        } else {
            logStr = "openRpkControlList is null";
            Logger.debug("FrequencyBlocker", logStr);
        }

        //from server
        if (isSamePkg) {
            // The same-app case takes precedence over the control list. It defaults to 5000 ms and
            // is replaced by the time of the first startTimeStepChannelForSame entry whose channel
            // and source both match. A parse error stops the scan and keeps whatever value was set
            // before it.
            controlThreshold = ConfigManager2.getInstance(context).getLong("startTimeStepForSame", 5000/*5s*/);
            JSONArray startTimeStepChannel = ConfigManager2.getInstance(context).getJSONArray("startTimeStepChannelForSame");
            if (startTimeStepChannel != null && startTimeStepChannel.length() > 0) {
                try {
                    for (int i = 0; i < startTimeStepChannel.length(); i++) {
                        JSONObject object = startTimeStepChannel.getJSONObject(i);
                        JSONArray channelArray = object.getJSONArray("channel");
                        JSONArray sourceArray = object.getJSONArray("source");
                        long time = object.getLong("time");
                        if (matchesAny(channelArray, channel) && matchesAny(sourceArray, pkg)) {
                            controlThreshold = time;
                            break;
                        }
                    }
                } catch (Exception e) {
                    logStr = "parse startTimeStepChannelForSame fail";
                    Logger.error("FrequencyBlocker", logStr, e);
                }
            }
            blockInfo.blockType = "same_rpk_frequency_limit";
        } else if (isInStartControlList) {
            // Control-list apps use one flat threshold, 2000 ms by default, with no per-channel
            // override.
            controlThreshold = ConfigManager2.getInstance(context).getLong("startTimeStepForControl", 2000/*2s*/);
            blockInfo.blockType = "control_list_frequency_limit";
            Logger.debug("FrequencyBlocker", appId + " is on url control list");
        } else {
            // The default case follows the same override scheme as the same-app case, reading
            // startTimeStep and startTimeStepChannel instead.
            controlThreshold = ConfigManager2.getInstance(context).getLong("startTimeStep", 2000/*2s*/);
            JSONArray startTimeStepChannel = ConfigManager2.getInstance(context).getJSONArray("startTimeStepChannel");
            if (startTimeStepChannel != null && startTimeStepChannel.length() > 0) {
                try {
                    for (int i = 0; i < startTimeStepChannel.length(); i++) {
                        JSONObject object = startTimeStepChannel.getJSONObject(i);
                        JSONArray channelArray = object.getJSONArray("channel");
                        JSONArray sourceArray = object.getJSONArray("source");
                        long time = object.getLong("time");
                        if (matchesAny(channelArray, channel) && matchesAny(sourceArray, pkg)) {
                            controlThreshold = time;
                            break;
                        }
                    }
                } catch (Exception e) {
                    logStr = "parse startTimeStepChannel fail";
                    Logger.error("FrequencyBlocker", logStr, e);
                }
            }
            blockInfo.blockType = "frequency_limit";
        }

        // Set from list membership even when the same-app threshold was the one applied.
        blockInfo.nameList = isInStartControlList ? "1" : "0";

        // For example, with a threshold of 2000 and an interval of 1500 the launch is blocked, and
        // blockType keeps the value chosen above.
        if (startIntervalActually < controlThreshold) {
            Logger.error("FrequencyBlocker", "URL triggered too often.");
            return true;
        }

        // Cleared so that a launch that passes does not report a block type.
        blockInfo.blockType = "";

        blockInfo.resultDesc = "the interval is long enough " + (isSamePkg ? "for same rpk" : "");
        return false;
    }

    private boolean isIframeFrequencyEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("iframeEnableFrequency", false);
    }

    /**
     * True when src is in the array or the array holds "all". A null array is passed straight to
     * arrayContainsString.
     */
    private static boolean matchesAny(JSONArray ary, String src) {
        return JsonMapUtils.arrayContainsString(ary, src) || JsonMapUtils.arrayContainsString(ary, "all");
    }

}
