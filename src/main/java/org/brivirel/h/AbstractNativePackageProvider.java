package org.brivirel.h;

/**
 * The host's native package provider: whether it opens a native app package for the running app.
 */
public abstract class AbstractNativePackageProvider {
    public abstract boolean installPackage(android.content.Context context, String pkg, String referrer);
}
