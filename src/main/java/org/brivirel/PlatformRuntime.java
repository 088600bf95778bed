package org.brivirel;

import android.content.Context;

import org.brivirel.runtime.Runtime;

/**
 * The runtime of the platform build: the process-wide Runtime with the step that follows an app's
 * launch (onAppLaunched(context, isShowLastPage, pkgName)), which the platform's runtime fills in.
 */
public class PlatformRuntime extends Runtime {

    /** After an app is launched; isShowLastPage tells whether its last page is shown again. */
    protected void onAppLaunched(Context context, boolean isShowLastPage, String pkgName) {
    }
}
