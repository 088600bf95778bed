package org.brivirel.features.service.share.impl;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The host's context under the package name of the app that shares, so that a share SDK
 * registers and answers that app (whose package ShareHook lets the system report).
 */
public class PackageContextWrapper extends ContextWrapper {

    private final String packageName;

    public PackageContextWrapper(Context base, String packageName) {
        super(base);
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
