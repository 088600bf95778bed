package org.brivirel.vcard.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.brivirel.vcard.runtime.ApplicationDelegate;

/**
 * The card runtime's network setup: the default User-Agent its HTTP requests carry, the system's
 * agent followed by the host package and version.
 */
public class NetworkInitializer {

    private static volatile String userAgent;

    public static void init() {
        userAgent = buildUserAgent();
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            init();
        }
        return userAgent;
    }

    private static String buildUserAgent() {
        String agent = System.getProperty("http.agent");
        StringBuilder builder = new StringBuilder(TextUtils.isEmpty(agent) ? "" : agent);
        Context context = ApplicationDelegate.getInstance().getContext();
        if (context != null) {
            String pkg = context.getPackageName();
            String version = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the host's own package is always known; keep the name alone otherwise
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(pkg);
            if (!TextUtils.isEmpty(version)) {
                builder.append('/').append(version);
            }
        }
        return builder.toString();
    }
}
