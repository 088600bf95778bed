package org.brivirel.debug;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * A web app's debug session: a(uri) finds the debugger's server in the route the app was opened
 * with (its DEBUG_SERVER parameter); a(activity, uri) starts the session and a() ends it. This
 * build has no devtools to connect to (a plain stand-in): the session is only logged.
 */
public class d_2 {

    private static final String TAG = "DebugUtils";
    private static final String PARAM_DEBUG_SERVER = "DEBUG_SERVER";

    private static Uri session;

    /** The debug server the route names, null for a route opened without a debugger. */
    public static Uri a(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri route = Uri.parse(uri);
        String server = route.isHierarchical() ? route.getQueryParameter(PARAM_DEBUG_SERVER) : null;
        return TextUtils.isEmpty(server) ? null : Uri.parse(server);
    }

    public static void a(Activity activity, Uri uri) {
        session = uri;
        Log.i(TAG, "debug session for " + uri + ": no devtools in this build, not connected");
    }

    public static void a() {
        if (session != null) {
            Log.i(TAG, "debug session ended: " + session);
            session = null;
        }
    }
}
