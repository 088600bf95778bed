package com.vivo.hybrid.main.easytransfer.stats;

import android.content.Context;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.source.AppSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports of a phone-to-phone transfer: each stage's result (1 the shortcut data, 2 backup, 3 and 5
 * the restore callbacks, 4 the unzip, 6 the shortcut install) and each quick app's result, under the
 * transfer's session id. The code names no event id for them, so they go out under the empty id,
 * as the other reports with no id do.
 */
public class TransferReporter {
    private static final String TAG = "TransferReporter";

    /**
     * Whether the unzip stage (4) was reported since the last transfer opened its files; the
     * unzip thread and the restore callback both report it, and only the first one counts.
     */
    public static volatile boolean reportedOnce = false;

    public static void reportTransform(Context context, int stage, boolean success, String errorMsg) {
        reportTransform(context, stage, success, errorMsg, -1);
    }

    public static void reportTransform(Context context, int stage, boolean success, String errorMsg, int count) {
        if (stage == 4) {
            synchronized (TransferReporter.class) {
                if (reportedOnce) {
                    return;
                }
                reportedOnce = true;
            }
        }
        Map<String, String> params = stageParams(context, stage, success, errorMsg);
        if (count >= 0) {
            params.put("count", String.valueOf(count));
        }
        report(params);
    }

    public static void reportTransformWithShortcut(Context context, int stage, boolean success, String errorMsg, int shortcutCount) {
        Map<String, String> params = stageParams(context, stage, success, errorMsg);
        params.put("shortcut_count", String.valueOf(shortcutCount));
        report(params);
    }

    /**
     * One quick app's result; restore tells a restored app from one installed again.
     */
    public static void reportRpkResult(Context context, boolean restore, String pkg, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", AppPrefs.getEasyTransferSessionId(context));
        params.put("restore", restore ? "1" : "0");
        params.put("pkg", pkg == null ? "" : pkg);
        params.put("reason", errorMsg == null ? "" : errorMsg);
        report(params);
    }

    private static Map<String, String> stageParams(Context context, int stage, boolean success, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", AppPrefs.getEasyTransferSessionId(context));
        params.put("stage", String.valueOf(stage));
        params.put("result", success ? "1" : "0");
        params.put("reason", errorMsg == null ? "" : errorMsg);
        return params;
    }

    private static void report(Map<String, String> params) {
        Logger.info(TAG, "report " + params);
        ReportHelper2.reportTraceDelay("", 1, params);
    }

    /**
     * Marks a launch's report extras when the app was entered from a shortcut a transfer restored:
     * the restore writes easyTransfer "true" into that shortcut's source, which a later launch
     * keeps as its entry source.
     */
    public static void addEasyTransferFlag(AppSource source, Map<String, String> extras) {
        if (source == null || extras == null) {
            return;
        }
        AppSource entry = AppSource.parse(source.getParams().get("entry"));
        if ("true".equals(source.getExtras().get("easyTransfer"))
                || (entry != null && "true".equals(entry.getExtras().get("easyTransfer")))) {
            extras.put("easyTransfer", "true");
        }
    }
}
