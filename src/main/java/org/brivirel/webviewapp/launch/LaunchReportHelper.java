/*
 * Records a mini app's launch parameters and reports a launch-success event to the hybrid SDK.
 * recordIntent takes the package, source and version from the launch Intent. recordPageRendered
 * fills any that are still empty from the installed app info or the runtime source, reports once
 * and sets the rendered flag. recordResume reports again on each call. The fields are shared state
 * on one holder-built instance, so values set by recordIntent before the first render win over the
 * fallbacks.
 */
package org.brivirel.webviewapp.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.source.AppSource;
import org.brivirel.webviewapp.info.AppInfo2;

public class LaunchReportHelper {
    private static final String TAG = "LaunchReportHelper";

    private String packageName;
    private String source;
    private String rpkVersion;

    /**
     * Guards recordPageRendered so the fallback filling and its report happen once per instance;
     * nothing here resets it.
     */
    private boolean rendered = false;

    public void recordIntent(Intent intent) {
        // getStringExtra yields null for absent extras, which the later empty and null checks rely
        // on; a second call overwrites all three fields, even with null.
        packageName = intent.getStringExtra("pass_appid");
        source = intent.getStringExtra("pass_source");
        rpkVersion = intent.getStringExtra("pass_rpkver");

        Log.i(TAG, "recordIntentComing mPackage = " + packageName + ", mSource = " + source + ", mRpkVersion = " + rpkVersion);
    }

    public void recordPageRendered(Context context, String packageName, AppInfo2 appInfo) {
        if (!rendered) {
            if (appInfo != null) {
                if (TextUtils.isEmpty(this.packageName)) {
                    this.packageName = appInfo.getPackage();
                    Log.i(TAG, "recordPageRendered reset mPackage = " + this.packageName);
                }
                // A version of "-1" counts as unknown and is replaced, e.g. intent "-1" with app
                // version 12 reports "12".
                if (TextUtils.isEmpty(this.rpkVersion) || "-1".equals(this.rpkVersion)) {
                    this.rpkVersion = String.valueOf(appInfo.getVersion());
                    Log.i(TAG, "recordPageRendered reset mRpkVersion = " + this.rpkVersion);
                }
            }

            // Source falls back even when appInfo is null, to the parsed runtime.source type or
            // "Unknown".
            if (TextUtils.isEmpty(this.source)) {
                this.source = getDefaultSource();
                Log.i(TAG, "recordPageRendered reset mSource = " + this.source);
            }

            reportLaunchSuccess(context);
            // Set only after reporting, so if the report throws the flag stays false and a later
            // render tries again.
            rendered = true;
            Log.i(TAG, "recordPageRendered");
        }
    }

    /**
     * Has no rendered check, so each resume sends another event with whatever fields are set by
     * then.
     */
    public void recordResume(Context context) {
        Log.i(TAG, "recordResume");
        reportLaunchSuccess(context);
    }

    private void reportLaunchSuccess(Context context) {
        Log.i(TAG, "report ChimeraLaunchSuccess mPackage = " + packageName + ", context = " + context + ", source = " + source);
        // Without a package name nothing is sent; rpkVersion and source may still be null and are
        // added as they are.
        if (context != null && packageName != null) {
            Request request = new Request("OnChimeraLaunchSuccess");
            request.addParam("packageName", packageName);
            request.addParam("rpkVersion", rpkVersion);
            request.addParam("source", source);
            Hybrid.execute(context, request, null);
        }
    }

    public static LaunchReportHelper getInstance() {
        return LaunchReportHelper.SingletonHolder.instance;
    }

    private static String getDefaultSource() {
        AppSource appSource = AppSource.parse(System.getProperty("runtime.source"));
        if (appSource == null) {
            return "Unknown";
        } else {
            return appSource.getType().toString();
        }
    }

    public boolean isRendered() {
        return rendered;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, under its
     * class-initialisation lock, so the instance is built once and only when first needed.
     */
    private static class SingletonHolder {
        private static final LaunchReportHelper instance = new LaunchReportHelper();
    }
}
