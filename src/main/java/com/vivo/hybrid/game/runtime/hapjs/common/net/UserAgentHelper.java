package com.vivo.hybrid.game.runtime.hapjs.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.logging.LogUtils;

/**
 * The User-Agent the game runtime sends: the system's own agent (HTTP or WebView) followed by a
 * segment naming the host package and its version.
 */
public class UserAgentHelper {
    private static final String TAG = "UserAgentHelper";

    private static String sHttpUserAgentSegment;

    private UserAgentHelper() {
    }

    /** "hostPackage/versionName", the part every game request names itself by. */
    public static synchronized String getHttpUserAgentSegment() {
        if (sHttpUserAgentSegment == null) {
            Context context = RuntimeApplicationDelegate.getInstance().getContext();
            String versionName = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logError(TAG, "getHttpUserAgentSegment", e);
            }
            sHttpUserAgentSegment = context.getPackageName() + "/" + versionName;
        }
        return sHttpUserAgentSegment;
    }

    /** The system HTTP agent followed by the host segment. */
    public static String getFullHttpUserAgent() {
        return System.getProperty("http.agent") + " " + getHttpUserAgentSegment();
    }

    /** The WebView's default agent followed by the host segment. */
    public static String getFullWebkitUserAgent() {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        return WebSettings.getDefaultUserAgent(context) + " " + getHttpUserAgentSegment();
    }
}
