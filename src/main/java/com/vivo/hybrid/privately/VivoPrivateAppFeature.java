/*
 * Serves the "vivo.app" feature. Recent-app actions go to RecentAppHandler, while page history,
 * the authorization save and the UEIP switch query are handled in this class and answered through
 * the request callback. Page-history query and removal do their database work on
 * PlatformExecutors.background(), so dispatch returns its success Response before the callback
 * fires. After each history query, a day-of-year stamp in the app's preferences makes old-history
 * pruning happen on the first query of a calendar day.
 */
package com.vivo.hybrid.privately;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.main.storage.PageHistoryModel;
import com.vivo.hybrid.privately.bridge.RecentAppHandler;

import java.util.Calendar;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.runtime.HapEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoPrivateAppFeature extends VivoPrivateAbstractFeature {

    private static String TAG = VivoPrivateAppFeature.class.getSimpleName();

    @Override
    public String featureName() {
        return "vivo.app";
    }

    @Override
    public Response dispatch(Request request) throws Exception {
        switch (request.action()) {
            case "getRecentAppList":
                RecentAppHandler.getRecentApps(request);
                break;
            case "removeApp":
                RecentAppHandler.removeRecentApp(request);
                break;
            case "getAppInfo":
                RecentAppHandler.getAppInfo(request);
                break;
            case "getPageHistory":
                queryPageHistory(request);
                break;
            case "removePageHistoryItem":
                removePageHistoryItem(request);
                break;
            case "saveAgreeToAbe":
                saveAgreeToAbe(request);
                break;
            case "getHybridUeipSwitch":
                getHybridUeipSwitch(request);
                break;
            default:
                break;
        }
        return new Response(Response.SUCCESS);
    }

    public void queryPageHistory(final Request request) throws JSONException {
        JSONObject action = request.jsonParams();
        if (action == null) {
            request.callback().answer(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // Window in days, used both for the query and for the later prune. It falls back to 30
        // when "day" is absent or not a number, so {"day":7} queries 7 days and {} queries 30.
        int day = action.optInt("day", 30);
        // The query, the reply and the daily cleanup all run inside the runnable handed to
        // PlatformExecutors.background(), not on this method's return path.
        Runnable runnable = () -> replyPageHistory(request, day);
        org.brivirel.common.b.PlatformExecutors.background().post(runnable);
    }

    private void replyPageHistory(final Request request, int day) {
        JSONArray jsonArray = PageHistoryModel.queryPageHistory(request.installedAppContext().context(), day);

        request.callback().answer(new Response(Response.CODE_SUCCESS, jsonArray));

        //如果还没有删除过，则删除历史页面数据。每天只删除一次。
        resetPageHistoryIfNewDay(request, day);
    }

    /**
     * Runs on the background thread after the reply has been sent. A pruning failure therefore
     * cannot change what the caller already received.
     */
    public void resetPageHistoryIfNewDay(Request request, int day) {
        String pkgName = request.installedAppContext().packageName();
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        SharedPreferences sp = HapEngine.getInstance(pkgName).getApplicationContext().preferences();
        // The stamp defaults to 0, and DAY_OF_YEAR runs from 1 to 366, so it never matches 0 and
        // the very first call always prunes. Only the day number is kept: a stamp of 40 written in
        // one year also matches day 40 of the next.
        int historyDay = sp.getInt("page_his_day", 0);
        if (historyDay != today) {
            // Uses the same day window that the query just used.
            PageHistoryModel.deletePageHistoryBefore(request.installedAppContext().context(), day);
            // apply() updates the in-memory preferences at once, so a second query later the same
            // day sees today's stamp even before the disk write ends.
            sp.edit().putInt("page_his_day", today).apply();
        }
    }

    public void removePageHistoryItem(final Request request) throws JSONException {
        JSONObject action = request.jsonParams();
        if (action == null) {
            request.callback().answer(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // optString turns absent keys into empty strings, which reach deletePageHistory unchanged.
        final String pkgName = action.optString("pkgName");
        final String path = action.optString("path");
        Runnable runnable = () -> removeHistoryEntry(request, pkgName, path);
        org.brivirel.common.b.PlatformExecutors.background().post(runnable);
    }

    /**
     * Runs on the background executor and answers with the count that deletePageHistory returns.
     */
    private static void removeHistoryEntry(Request request, String pkgName, String path) {
        int count = PageHistoryModel.deletePageHistory(request.installedAppContext().context(), pkgName, path);
        // No matching rows is reported as Response.ERROR rather than as a count of 0.
        if (count > 0) {
            request.callback().answer(new Response(Response.CODE_SUCCESS, count));
        } else {
            request.callback().answer(Response.ERROR);
        }
    }

    public void saveAgreeToAbe(Request request) throws JSONException {
        // Fetched before the null check, so installedAppContext() is called even when the request
        // has no params.
        Context context = request.installedAppContext().context();
        JSONObject json = request.jsonParams();
        if (json == null) {
            request.callback().answer(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String pkgName = json.optString("pkgName");
        String type = json.optString("type");
        // Absent fields reach saveAuthorizationResult as empty strings, and as 0 for the optLong
        // timestamp.
        long timestamp = json.optLong("timestamp");
        String version = json.optString("version");
        String extra = json.optString(HybridUtils.KEY_AUTHORIZATION_EXTRA);

        HybridUtils.saveAuthorizationResult(context, pkgName, version, timestamp, type, extra);

        // Answered on the calling thread once the save call returns. Unlike the history actions,
        // no executor is involved.
        request.callback().answer(Response.SUCCESS);
    }

    /**
     * 获取ueip开关状态
     */
    public void getHybridUeipSwitch(Request request) throws JSONException {
        // Uses the hosting activity's application context rather than installedAppContext(). The
        // reply has the form {"ueipSwitch": value}.
        final Context context = request.hybridManager().getActivity().getApplicationContext();
        JSONObject result = new JSONObject();
        result.put("ueipSwitch", AppPrefs.isPreUeipSwitchV3(context));
        request.callback().answer(new Response(result));
    }
}
