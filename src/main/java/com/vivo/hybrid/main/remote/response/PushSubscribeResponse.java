/*
 * Handles a remote request to turn on push for an installed quick app. It looks up the app record,
 * checks that the app may subscribe, gets the app's id and key (from the record, or by an
 * asynchronous request), then asks the push client to turn push on. Each outcome is sent to the
 * caller through callback and also reported as a custom event with package, version, result and
 * failure code. isAllowSubscribe tries several gates in order, and the first that passes allows
 * the request; if none passes, the request is refused with -504.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushReactClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.e.LaunchSource;
import org.brivirel.runtime.Runtime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscribeResponse extends Response {
    /**
     * Version written into the report when no app record exists, because there is then no version
     * code to read.
     */
    private static final String NO_RPK_VERSION = "-1";

    private static final String TAG = "PushSubscribeResponse";
    /**
     * Values used for return_result in reports: 0 for success and 1 for any failure, whatever the
     * failure code is.
     */
    private static final int SUBSCIBE_RESULT_SUCC = 0;
    private static final int SUBSCIBE_RESULT_FAIL = 1;

    public PushSubscribeResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void pushSubscribe(@RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName,
                              @RemoteParam(key = "rpkSource", paramType = 1, required = true) String rpkSource) {
        Logger.info(TAG, "pushSubscribe, packageName = " + rpkPkgName);

        // A missing record ends the request with -501 and a report that carries NO_RPK_VERSION.
        final AppItem item = AppManager.getInstance().getAppItem(rpkPkgName);
        if (item == null) {
            Logger.error(TAG, "pushSubscribe, " + rpkPkgName);
            callback(-501, "");
            reportPushSubscribe(rpkPkgName, NO_RPK_VERSION, SUBSCIBE_RESULT_FAIL, -501, "");
            return;
        }
        // Version code as text, used both for the report and for turnOnPush.
        final String rpkVersion = String.valueOf(item.getVersionCode());

        // The allow check runs before any id request, so a refused app never triggers
        // requestVivoId.
        if (!isAllowSubscribe(getContext(), rpkSource, rpkPkgName)) {
            Logger.error(TAG, "pushSubscribe fail, packageName = " + rpkPkgName);
            callback(-504, "not used long enough.");
            reportPushSubscribe(rpkPkgName, rpkVersion, SUBSCIBE_RESULT_FAIL, -504, "not used long enough.");
            return;
        }

        // If either value is empty, requestVivoId supplies both through a callback and the reply
        // is sent from there, so pushSubscribe may return before the caller gets an answer.
        if (TextUtils.isEmpty(item.getVivoId()) || TextUtils.isEmpty(item.getVivoKey())) {
            AppManager.getInstance().requestVivoId(rpkPkgName, new AppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(String vivoId, String vivoKey) {
                    // The key is masked in the log, which records only whether it is empty.
                    Logger.info(TAG, "pushSubscribe onVivoIdRequested vivoId = " + vivoId + " vivoKey "
                            + (TextUtils.isEmpty(vivoKey) ? "empty" : "***"));
                    // Both values must be non-empty to register; otherwise the request fails with
                    // -501 and no call reaches the push client.
                    if (!TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(vivoKey)) {
                        registerPush(rpkPkgName, rpkVersion, vivoId, vivoKey);
                    } else {
                        callback(-501, "no vivo id or key.");
                        reportPushSubscribe(rpkPkgName, rpkVersion, SUBSCIBE_RESULT_FAIL, -501, "no vivo id or key.");
                    }
                }
            });
        } else {
            registerPush(rpkPkgName, rpkVersion, item.getVivoId(), item.getVivoKey());
        }
    }

    private void registerPush(final String pkgName, final String appVersion, String vivoId, String vivoKey) {
        // turnOnPush answers through onStateChanged: state 0 means success, and any other state is
        // passed to the caller unchanged as the failure code.
        PushReactClient.getInstance(Runtime.getInstance().getContext()).turnOnPush(pkgName, appVersion,
                vivoId, vivoKey, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        String tips = "subscribe error.";
                        Logger.info(TAG, "registerPush4HybridApp turnOnPush, pkgName = "
                                + pkgName + ", state = " + state);
                        if (state == 0) {
                            // On success the reply data is the registration id the push client
                            // holds for this package, not a message.
                            callback(SUBSCIBE_RESULT_SUCC, PushReactClient.getInstance(Runtime.getInstance().getContext()).getRegIdByReactPkgName(pkgName));
                            tips = "success.";
                        } else {
                            callback(state, tips);
                        }

                        // return_result is reduced to 0 or 1 while failure_type keeps the raw
                        // state; for example, state 3 gives return_result 1 and failure_type 3.
                        reportPushSubscribe(pkgName, appVersion, state == 0 ? state : SUBSCIBE_RESULT_FAIL, state, tips);
                    }
                });
    }

    // Allowed by package whitelist, source whitelist, an installed shortcut or enough recent usage
    private boolean isAllowSubscribe(Context context, String source, String pkg) {
        // A null context or an empty package is refused at once, before any config is read.
        if (context == null || TextUtils.isEmpty(pkg)) {
            Logger.debug(TAG, "param illegal ,pkg = " + pkg);
            return false;
        }

        // Gate 1: the package is listed in the pushWhiteList config array. An unreadable entry is
        // logged and skipped, and the scan goes on.
        JSONArray pushWhitelist = ConfigManager2.getInstance(context).getJSONArray("pushWhiteList");
        if (pushWhitelist != null) {
            for (int index = 0; index < pushWhitelist.length(); index++) {
                try {
                    if (pkg.equals(pushWhitelist.getString(index))) {
                        Logger.debug(TAG, "rpk allow");
                        return true;
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, "get push pkg whitelist fail ", e);
                }
            }
        }

        // Gate 2 needs the launch source parsed from rpkSource; if parsing gives null, this gate
        // is skipped.
        LaunchSource rpkSource = LaunchSource.parseSource(source);

        JSONArray whitelist = ConfigManager2.getInstance(context).getJSONArray("subscribeWhitelist");
        // Each subscribeWhitelist entry matches its firstSource against the source's package name.
        // With no secondSourceList, any type from that source is allowed; otherwise the source
        // type must be listed. For example, {"firstSource":"a","secondSourceList":["x"]} allows
        // source a only with type x.
        if (whitelist != null && whitelist.length() > 0 && rpkSource != null) {
            for (int index = 0; index < whitelist.length(); index++) {
                try {
                    JSONObject object = whitelist.getJSONObject(index);
                    if (rpkSource.getPackageName().equals(object.optString("firstSource"))) {
                        JSONArray secondSourceList = object.optJSONArray("secondSourceList");
                        if (secondSourceList == null) {
                            Logger.debug(TAG, "source allow");
                            return true;
                        }

                        for (int k = 0; k < secondSourceList.length(); k++) {
                            if (rpkSource.getType().equals(secondSourceList.getString(k))) {
                                Logger.debug(TAG, "second source allow");
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, "get whitelist item fail ", e);
                }
            }
        }

        // Gate 3: an installed shortcut for the package is enough on its own.
        if (QuickAppShortcuts.hasShortcutInstalled(context, pkg)) {
            Logger.debug(TAG, "has shortcut");
            return true;
        }

        // Gate 4 compares usage with a threshold taken from config key pushUseDua, default 30,
        // times 1000, so the default threshold is 30000.
        long durToStandard = ConfigManager2.getInstance(context).getInt("pushUseDua", 30) * 1000L;
        // The today entry is dash-separated text read as day-of-year, open and dur; durLast is a
        // separate stored value.
        String durTodayStr = AppPrefs.getDurToday(context, pkg);
        long durLast = AppPrefs.getDurLast(context, pkg);

        if (!TextUtils.isEmpty(durTodayStr)) {
            String[] strings = durTodayStr.split("-");
            long dur = 0;
            int day = 0;
            int open = 0;
            // With fewer than three parts, or a part that is not a number, open or dur stays 0 and
            // the usage gate cannot pass.
            if (strings.length > 2) {
                try {
                    day = Integer.parseInt(strings[0]);
                    open = Integer.parseInt(strings[1]);
                    dur = Long.parseLong(strings[2]);
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "parse day use dur fail", e);
                }
            }
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            if (open > 0 && dur > 0) {
                // Integer division: for "120-5-2", day is 120, open is 5 and dur is 2, so avg is
                // 2.
                long avg = open / dur;
                Logger.debug(TAG, "" + avg + ", last day = " + durLast);
                // On the same day of the year, either avg or durLast reaching the threshold
                // allows. Within 30 days of day, only avg counts. An older day, or day 0, falls
                // through to refusal.
                if (day == currentDay) {
                    return (durToStandard <= avg) || (durToStandard <= durLast);
                } else if (day != 0 && 30 > Math.abs(currentDay - day)) {
                    return durToStandard <= avg;
                }

                Logger.debug(TAG, "long time no use");
            }
        }

        Logger.debug(TAG, "default not allow");
        return false;
    }

    /**
     * Sends one custom event with an empty event id, with every field converted to a string.
     */
    private void reportPushSubscribe(String pkg, String rpkVersion, int returnResult, int failureType, String errMsg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", pkg);
        params.put("rpk_version", rpkVersion);
        params.put("return_result", String.valueOf(returnResult));
        params.put("failure_type", String.valueOf(failureType));
        params.put("err_msg", errMsg);
        ReportHelper2.reportCustomEvent("", params);
    }
}
