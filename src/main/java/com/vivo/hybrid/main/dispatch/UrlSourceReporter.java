/*
 * Collects diagnostics about how a URL or iframe launch reached the platform and sends them as one
 * immediate report through ReportHelper2. report() checks the request type and the extras'
 * ApiResult version, then runs the check and put steps in a fixed order, each adding entries to
 * the stats map. An exception in any step skips the remaining steps, but the partly filled map is
 * still reported. The static lastStartTime and lastCounter are shared by every instance and let
 * putMissingTimes count gaps in a counter sequence across reports.
 */
package com.vivo.hybrid.main.dispatch;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UrlSourceReporter {
    /**
     * Filled by the steps in report(); keys a step does not write are simply absent from the
     * report.
     */
    private Map<String, String> stats = new HashMap();
    private static long lastStartTime;
    private static long lastCounter;
    private Context context;
    private Bundle extras;
    private org.brivirel.e.LaunchSource request;

    public UrlSourceReporter(Context context, Bundle extras, org.brivirel.e.LaunchSource request) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
        this.extras = extras;
        this.request = request;
    }

    public void report() {
        // Nothing is reported for null or empty extras, a null request, or any request type other
        // than url or iframe.
        if (this.extras != null && !this.extras.isEmpty() && this.request != null && ("url".equals(this.request.getType()) || "iframe".equals(this.request.getType()))) {
            if (ApiResult.isUrlVersionSupported(this.extras)) {
                try {
                    this.checkUrlSource();
                    this.checkOrigin();
                    this.putSourcePackage();
                    this.putFocusedInfo();
                    this.putStartInterval();
                    this.putCosts();
                    this.putMissingTimes();
                    this.putConnectionInfo();
                    this.putException();
                    this.putTopRunningTask();
                } catch (Exception ignored) {}
                ReportHelper2.reportSingleImmediate("00056|022", this.stats);
            }
        }
    }

    private void checkUrlSource() {
        ApiResult result = ApiResult.parse(this.extras.getString("urlSourcePackage"));
        // A failed result records "none" with its code and message; on success an empty array
        // gives "none", one entry is used directly, and several keep the first entry plus the
        // count and raw message. Malformed JSON leaves urlSourcePkg absent.
        if (!result.isSuccess()) {
            this.stats.put("urlSourcePkg", "none");
            this.stats.put("urlSourcePkgErrCode", String.valueOf(result.getCode()));
            this.stats.put("urlSourcePkgMsg", result.getMessage());
            Logger.d("URLSourceChecker", "URLSourcePkg : none , errCode=" + String.valueOf(result.getCode()) + ",msg=" + result.getMessage());

        } else {
            try {
                JSONArray json = new JSONArray(result.getMessage());
                if (json.length() == 0) {
                    this.stats.put("urlSourcePkg", "none");
                } else if (json.length() == 1) {
                    this.stats.put("urlSourcePkg", json.optString(0));
                } else {
                    this.stats.put("urlSourcePkg", json.optString(0));
                    this.stats.put("urlSourcePkgSize", String.valueOf(json.length()));
                    this.stats.put("urlSourcePkgMsg", result.getMessage());
                }

                Logger.d("URLSourceChecker", "URLSourcePkg : " + String.valueOf(this.stats.get("urlSourcePkg")));
            } catch (JSONException ignored) {}

        }
    }

    private void checkOrigin() {
        ApiResult result = ApiResult.parse(this.extras.getString("urlSourceOrigin"));
        // Only a failing origin result is recorded; success adds nothing.
        if (!result.isSuccess()) {
            this.stats.put("originCode", String.valueOf(result.getCode()));
            this.stats.put("originMsg", String.valueOf(result.getMessage()));
        }

    }

    private void putSourcePackage() {
        this.stats.put("sourcePkg", this.request.getPackageName());
    }

    private void putFocusedInfo() {
        ApiResult result = ApiResult.parse(this.extras.getString("focusedInfo"));
        // Same rule as UrlSourceInfo: exactly two "|"-separated parts give package and class,
        // otherwise both are "none" and the raw message is kept.
        if (!result.isSuccess()) {
            this.stats.put("focusedPkg", "none");
            this.stats.put("focusedClass", "none");
            this.stats.put("focusedErrCode", String.valueOf(result.getCode()));
            this.stats.put("focusedMsg", result.getMessage());
        } else {
            String[] arr = result.getMessage().split("\\|");
            if (arr != null && arr.length == 2) {
                this.stats.put("focusedPkg", arr[0]);
                this.stats.put("focusedClass", arr[1]);
            } else {
                this.stats.put("focusedPkg", "none");
                this.stats.put("focusedClass", "none");
                this.stats.put("focusedMsg", result.getMessage());
            }
        }
    }

    private void putStartInterval() {
        // launchTime is subtracted from SystemClock.elapsedRealtime, so it must come from the same
        // clock; a missing value is reported as -1. Example: now 50000 and launch 49820 give 180.
        long launchTime = this.extras.getLong("launchTime", -1L);
        if (launchTime == -1L) {
            this.stats.put("startInterval", String.valueOf(launchTime));
        } else {
            this.stats.put("startInterval", String.valueOf(SystemClock.elapsedRealtime() - launchTime));
        }

    }

    private void putCosts() {
        // Each missing cost key is reported as -1.
        this.stats.put("costConfig", String.valueOf(this.extras.getLong("costConfig", -1L)));
        this.stats.put("costFocus", String.valueOf(this.extras.getLong("costFocus", -1L)));
        this.stats.put("costParse", String.valueOf(this.extras.getLong("costParse", -1L)));
        this.stats.put("costSocket", String.valueOf(this.extras.getLong("costSocket", -1L)));
        this.stats.put("costTotal", String.valueOf(this.extras.getLong("costTotal", -1L)));
    }

    // Counts requests lost between reports; negative values are status codes.
    private void putMissingTimes() {
        // Trace: the first usable report sets the baseline and reports -1. With lastCounter 5 and
        // the same startTime, counter 8 reports 2 (6 and 7 missing) and stores 8, counter 5
        // reports -6 and counter 4 reports -5. A newer startTime resets the baseline to 0, so a
        // following counter 3 reports 2.
        long startTime = this.extras.getLong("startTime", -1L);
        if (startTime == -1L) {
            this.stats.put("missingTimes", String.valueOf(-3L));
        } else if (startTime < lastStartTime) {
            this.stats.put("missingTimes", String.valueOf(-4L));
        } else {
            long counter = this.extras.getLong("counter", -1L);
            if (counter == -1L) {
                this.stats.put("missingTimes", String.valueOf(-2L));
            } else if (lastCounter == 0L) {
                lastStartTime = startTime;
                lastCounter = counter;
                this.stats.put("missingTimes", String.valueOf(-1L));
            } else {
                if (startTime > lastStartTime) {
                    lastStartTime = startTime;
                    // A counter of 0 right after this reset reports -6 and leaves lastCounter at
                    // 0, so the next report takes the baseline branch again.
                    lastCounter = 0L;
                }

                if (counter < lastCounter) {
                    this.stats.put("missingTimes", String.valueOf(-5L));
                } else if (counter == lastCounter) {
                    this.stats.put("missingTimes", String.valueOf(-6L));
                } else {
                    this.stats.put("missingTimes", String.valueOf(counter - lastCounter - 1L));
                    lastCounter = counter;
                }
            }
        }
    }

    private void putConnectionInfo() {
        // A missing key becomes the text "null", because String.valueOf is applied to the
        // looked-up value.
        this.stats.put("clientIpPort", String.valueOf(this.extras.getString("clientIpPort")));
        this.stats.put("serverIpPort", String.valueOf(this.extras.getString("serverIpPort")));
    }

    private void putException() {
        ApiResult result = ApiResult.parse(this.extras.getString("hybridException"));
        // The detail is added only when the result carries a code, while exceptionCode is always
        // written; exceptionRemain defaults to 0.
        if (result.hasCode()) {
            this.stats.put("exceptionDetail", result.getMessage());
        }

        this.stats.put("exceptionCode", String.valueOf(result.getCode()));
        this.stats.put("exceptionRemain", String.valueOf(this.extras.getInt("hybridExceptionRemain", 0)));
    }

    private void putTopRunningTask() {
        // These defaults remain when there are fewer than two tasks, no task qualifies, or the
        // lookup throws.
        this.stats.put("rPkgName", "none");
        this.stats.put("rClassName", "none");

        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService("activity");
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5);
            if (tasks != null && tasks.size() > 1) {
                Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();

                while (iterator.hasNext()) {
                    ActivityManager.RunningTaskInfo info = iterator.next();
                    // Takes the first task whose top activity is not DispatcherActivity; unlike
                    // TopActivityInfo there is no skip list, base-activity fallback or launcher
                    // mapping.
                    if (info.topActivity != null && !DispatcherActivity.class.getName().equals(info.topActivity.getClassName())) {
                        this.stats.put("rPkgName", info.topActivity.getPackageName());
                        this.stats.put("rClassName", info.topActivity.getClassName());
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}

    }
}
