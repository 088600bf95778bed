/*
 * Builds failure reports and hands each one to a new ReportFailThread, so the caller never waits
 * on the log system. Both methods read version_name and version_code from an identity JSON string.
 * They fall back to "-1" and -1 when that string is null or empty, and when it fails to parse.
 * reportLoadRpkFailed always sends thread type 2 and passes its own type as the error code.
 * reportFailed passes errorCode as the thread type and exceptionCode as the error code.
 */
package com.vivo.hybrid.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FailReporter {

    public static void reportLoadRpkFailed(Context context, int type, String pkgName, String mIdentityInfo,
                                           LoadResult loadResult, Exception exc) {
        String versionName = "-1";
        StringBuilder detailMessages = new StringBuilder();
        // A null result is only logged, and the report goes out with an empty detail message.
        if (loadResult != null) {
            detailMessages.append("url:" + loadResult.getUrl());
            detailMessages.append("\nbody:" + loadResult.getMessage());
        } else {
            Logger.e("ReportFailMessageHelper", "reportLoadRpkInfoFailed loadResult is null.");
        }
        int versionCode = -1;
        try {
            // optString and optInt never throw, so only the JSONObject constructor can reach the
            // catch. A valid JSON without these keys gives an empty name and code 0, not the
            // fallbacks.
            if (!TextUtils.isEmpty(mIdentityInfo)) {
                JSONObject app = new JSONObject(mIdentityInfo);
                versionName = app.optString("version_name");
                versionCode = app.optInt("version_code");
            }
        } catch (JSONException e) {
            Logger.e("ReportFailMessageHelper", "app toJson error appItem:" + mIdentityInfo);
            // versionName is still "-1" here, because the failure happens before it is assigned.
            versionCode = -1;
        }

        // Every report from this class is sent with silent set to false.
        new ReportFailThread(context, 2, type, detailMessages.toString(), exc, pkgName, versionName, versionCode,
                false).start();
    }

    public static void reportFailed(Context context, int errorCode, int exceptionCode, String pkgName, String detailMessages, String mIdentityInfo, Exception exc) {
        String versionName = "-1";
        StringBuilder messageBuilder = new StringBuilder();
        // A null or empty detail gives an empty message with no "detailMessage:" prefix.
        if (!TextUtils.isEmpty(detailMessages)) {
            messageBuilder.append("detailMessage:" + detailMessages);
        }
        int versionCode = -1;
        try {
            if (!TextUtils.isEmpty(mIdentityInfo)) {
                JSONObject app = new JSONObject(mIdentityInfo);
                versionName = app.optString("version_name");
                versionCode = app.optInt("version_code");
            }
        } catch (JSONException e) {
            Logger.e("ReportFailMessageHelper", "app toJson error appItem:" + mIdentityInfo);
            versionCode = -1;
        }
        new ReportFailThread(context, errorCode, exceptionCode, messageBuilder.toString(), exc, pkgName, versionName, versionCode, false).start();
    }

}
