package org.brivirel.webviewapp.config;

import android.content.Context;

/** WebViewConfig under the name the launch uses: c(context, pkg) whether the app is forced onto the V5 web view. */
public class a_2 {

    public static boolean c(Context context, String pkg) {
        return WebViewConfig.shouldForceUseV5(context, pkg);
    }
}
