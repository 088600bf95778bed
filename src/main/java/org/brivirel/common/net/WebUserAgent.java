package org.brivirel.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebSettings;

import org.brivirel.runtime.Runtime;

/**
 * The User-Agent of the platform's web views: getSegment() the segment naming the host package and
 * its version, getUserAgent() the WebView's default agent followed by that segment.
 */
public class WebUserAgent {
    private static final String TAG = "UserAgentHelper";
    private static String sSegment;

    public static synchronized String getSegment() {
        if (sSegment == null) {
            Context context = Runtime.getInstance().getContext();
            String versionName = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "get user agent segment", e);
            }
            sSegment = context.getPackageName() + "/" + versionName;
        }
        return sSegment;
    }

    public static String getUserAgent() {
        Context context = Runtime.getInstance().getContext();
        return WebSettings.getDefaultUserAgent(context) + " " + getSegment();
    }
}
