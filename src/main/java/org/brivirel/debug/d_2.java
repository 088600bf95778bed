package org.brivirel.debug;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The launch path of a debugged app: the debug settings ride on it as query parameters
 * (siteSpecificTrusted; debugServer, urlPattern, jvmOpts, debug, fixTabs, useHermes,
 * profileTraceDir).
 */
public class d_2 {

    public static String a(String pkg, String path, boolean siteSpecificTrustedEnabled) {
        if (!siteSpecificTrustedEnabled) {
            return path;
        }
        return append(TextUtils.isEmpty(path) ? "/" : path, "siteSpecificTrusted", "true");
    }

    public static String a(String path, String urlPattern, String pkg, String jvmOpts, boolean debug,
                           int fixTabs, boolean useHermes, String debugServer, String profileTraceDir) {
        Uri.Builder builder = Uri.parse(path).buildUpon();
        put(builder, "debugServer", debugServer);
        put(builder, "urlPattern", urlPattern);
        put(builder, "jvmOpts", jvmOpts);
        builder.appendQueryParameter("debug", String.valueOf(debug));
        builder.appendQueryParameter("fixTabs", String.valueOf(fixTabs));
        builder.appendQueryParameter("useHermes", String.valueOf(useHermes));
        put(builder, "profileTraceDir", profileTraceDir);
        return builder.build().toString();
    }

    private static String append(String path, String key, String value) {
        return Uri.parse(path).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    private static void put(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
