/*
 * Checks a package name in a given context and reports a boolean result through a callback.
 */
package com.vivo.hybrid.platform.adapter;

import android.content.Context;

public interface PlatformAdapter {
    void check(Context context, String pkgName, ResultCallback callback);

    interface ResultCallback {
        void onResult(boolean result);
    }
}
