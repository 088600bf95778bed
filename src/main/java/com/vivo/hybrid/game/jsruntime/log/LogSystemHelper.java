/*
 * Reports an exception to a log system: it formats the throwable's stack, builds a map of device,
 * app and package fields plus a stack hash and a combined fullhash, and hands it to one of two
 * transports picked by an installed package's versionCode. transferException runs that report
 * first and only afterwards sends an "onAppException" request with package, page and rpk version.
 * Both steps share one try block, so a failure in the report, such as a missing package, also
 * skips the request and is only logged.
 */
package com.vivo.hybrid.game.jsruntime.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.common.CommonUtils;
import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.hybrid.util.MessageTask;
import com.vivo.hybrid.util.SystemPropUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class LogSystemHelper {
    public static void transferException(Context context, Exception ex, ExceptionContext exceptionContext) {
        try {
            // This step calls exceptionContext.isFullStack(), so a null exceptionContext throws
            // here, is logged by the catch, and no request is sent.
            reportWithCommonParams(context, ex, exceptionContext);
            if(exceptionContext != null) {
                Request request = new Request("onAppException");
                request.addParam("packageName", exceptionContext.getPackageName());
                request.addParam("currentPage", exceptionContext.getCurrentPage());
                request.addParam("rpkVersion", exceptionContext.getRpkVersion());
                Hybrid.execute(context, request, null);
            }
        } catch (Exception e) {
            LogUtils.logError("LogSystemHelper", "transferException failed", e);
        }
    }

    private static void reportWithCommonParams(Context context, Exception ex, ExceptionContext exceptionContext) throws PackageManager.NameNotFoundException {
        // The raw trace goes to the transport as-is, while the frame-rewritten copy from format
        // becomes the "stack" entry and the input to its hash.
        String stackMsg = StackTraceFormatter.formatThrowable(ex, exceptionContext.isFullStack());
        String newStackMsg = StackTraceFormatter.format(stackMsg);
        Map<String, String> params = buildFullParams(context, newStackMsg, exceptionContext, 1);
        dispatchByVersion(context, params, stackMsg);
    }

    public static void dispatchByVersion(Context context, Map<String, String> params, String rawStackMsg) throws PackageManager.NameNotFoundException {
        // NameNotFoundException from this lookup propagates up to transferException's catch.
        PackageInfo pInfo = context.getPackageManager().getPackageInfo("", 0);
        LogUtils.logWarning("LogSystemHelper", "transferException code:" + pInfo.versionCode);
        // versionCode below 3 selects the text-and-intent transport; 3 or higher selects the JSON
        // transport.
        if(pInfo.versionCode < 3) {
            LogSystemThreeTransport.transferException(context, params, rawStackMsg);
        } else if(pInfo.versionCode >= 3) {
            LogSystemFourTransport.transferException(context, params, rawStackMsg);
        } else {
            LogUtils.logWarning("LogSystemHelper", "logsystem not support");
        }

    }

    /**
     * A null context makes buildCommonParams return null; the empty map used instead still
     * receives stack, stackhash and fullhash, so a report is always produced.
     */
    private static Map<String, String> buildFullParams(Context context, String newStackMsg, ExceptionContext exceptionContext, int exType) {
        Map<String, String> params = buildCommonParams(context, exceptionContext, exType);
        if(params == null) {
            LogUtils.logInfo("LogSystemHelper", "Failed to achieve common params.");
            params = new HashMap<>();
        }

        // stack and stackhash are added only for a non-empty formatted stack, and a hashing
        // failure leaves stackhash absent.
        if(!TextUtils.isEmpty(newStackMsg)) {
            params.put("stack", newStackMsg);

            try {
                params.put("stackhash", CommonUtils.hash(newStackMsg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // fullhash is always set, hashed because needHash is true.
        params.put("fullhash", computeFullHash(params, true, exType));
        return params;
    }

    private static Map<String, String> buildCommonParams(Context context, ExceptionContext exceptionContext, int exType) {
        if(context == null) {
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("extype", Integer.toString(exType));
            // moduleid is fixed at 1000, the same value LogSystemFourTransport passes to
            // CommonUtils.getLogPath.
            params.put("moduleid", Integer.toString(1000));
            params.put("appprocess", MessageTask.getProcessName());

            // A failed version lookup leaves appversion and appcode out of the map instead of
            // aborting the report.
            try {
                Context appContext = context.getApplicationContext();
                PackageManager pm = appContext.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                params.put("appversion", pInfo.versionName);
                params.put("appcode", Integer.toString(pInfo.versionCode));
            } catch (Exception e) {
                e.printStackTrace();
            }

            params.put("rpk_pkg_name", exceptionContext.getPackageName());
            params.put("rpk_pkg_version", Integer.toString(exceptionContext.getRpkVersion()));
            params.put("rpk_pkg_vername", exceptionContext.getRpkVersionName());
            // curpage is included only for exType 1, which is the value buildFullParams receives
            // from reportWithCommonParams.
            if(exType == 1) {
                params.put("curpage", exceptionContext.getCurrentPage());
            }

            params.put("otime", Long.toString(System.currentTimeMillis()));
            params.put("sys_version", SystemPropUtils.getProperty("ro.build.version.bbk"));
            params.put("model", SystemPropUtils.getProperty("ro.product.model.bbk"));
            return params;
        }
    }

    /**
     * Joins seven fields with '&' and, for exType 1, appends curpage after the last '&'; a missing
     * key is appended as the text "null", e.g. no sys_version gives "null&model&...". Returns the
     * joined text when needHash is false, and "" if hashing throws.
     */
    private static String computeFullHash(Map<String, String> params, boolean needHash, int exType) {
        StringBuilder sb = new StringBuilder(40);
        sb.append(params.get("sys_version")).append('&');
        sb.append(params.get("model")).append('&');
        sb.append(params.get("appcode")).append('&');
        sb.append(params.get("rpk_pkg_name")).append('&');
        sb.append(params.get("rpk_pkg_version")).append('&');
        sb.append(params.get("rpk_pkg_vername")).append('&');
        sb.append(params.get("stackhash")).append('&');
        if(exType == 1) {
            sb.append(params.get("curpage"));
        }

        if(!needHash) {
            return sb.toString();
        } else {
            try {
                return CommonUtils.hash(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
