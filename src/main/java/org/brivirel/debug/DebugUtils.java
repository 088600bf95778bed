package org.brivirel.debug;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * The launch path of a debugged app: the debug settings ride on it as query parameters
 * (siteSpecificTrusted; debugServer, urlPattern, jvmOpts, debug, fixTabs, useHermes,
 * profileTraceDir). getDebugServer(uri) finds the debugger's server in the route the app was opened with;
 * startDebugSession(activity, uri) starts the session and endDebugSession() ends it. This build has no devtools to connect to
 * (a plain stand-in): the session is only logged.
 */
public class DebugUtils {

    private static final String TAG = "DebugUtils";
    private static final String PARAM_DEBUG_SERVER = "debugServer";

    private static Uri session;

    public static String appendSiteSpecificTrusted(String pkg, String path, boolean siteSpecificTrustedEnabled) {
        if (!siteSpecificTrustedEnabled) {
            return path;
        }
        return append(TextUtils.isEmpty(path) ? "/" : path, "siteSpecificTrusted", "true");
    }

    public static String appendDebugParams(String path, String urlPattern, String pkg, String jvmOpts, boolean debug,
                           int fixTabs, boolean useHermes, String debugServer, String profileTraceDir) {
        Uri.Builder builder = Uri.parse(path).buildUpon();
        put(builder, PARAM_DEBUG_SERVER, debugServer);
        put(builder, "urlPattern", urlPattern);
        put(builder, "jvmOpts", jvmOpts);
        builder.appendQueryParameter("debug", String.valueOf(debug));
        builder.appendQueryParameter("fixTabs", String.valueOf(fixTabs));
        builder.appendQueryParameter("useHermes", String.valueOf(useHermes));
        put(builder, "profileTraceDir", profileTraceDir);
        return builder.build().toString();
    }

    /** The debug server the route names, null for a route opened without a debugger. */
    public static Uri getDebugServer(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri route = Uri.parse(uri);
        String server = route.isHierarchical() ? route.getQueryParameter(PARAM_DEBUG_SERVER) : null;
        return TextUtils.isEmpty(server) ? null : Uri.parse(server);
    }

    public static void startDebugSession(Activity activity, Uri uri) {
        session = uri;
        Log.i(TAG, "debug session for " + uri + ": no devtools in this build, not connected");
    }

    public static void endDebugSession() {
        if (session != null) {
            Log.i(TAG, "debug session ended: " + session);
            session = null;
        }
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
