package org.brivirel.runtime;

/**
 * The host's router policy: whether a running app may open another app, an activity resolved for
 * it, or a host, and whether the user must be asked first (the shouldShow forms).
 */
public abstract class RouterPolicy {
    public abstract boolean isRpkForbidden(android.content.Context context, String sourcePackage, String targetPackage);

    public abstract boolean shouldShowRpkDialog(android.content.Context context, String sourcePackage, String targetPackage);

    public abstract boolean isAppForbidden(android.content.Context context, String sourcePackage, String appPackage, android.content.pm.ResolveInfo resolveInfo);

    public abstract boolean shouldShowAppDialog(android.content.Context context, String sourcePackage, String appPackage, android.content.pm.ResolveInfo resolveInfo);

    public abstract boolean a(android.content.Context context, String host);

    public abstract boolean b(android.content.Context context, String host);

    public abstract boolean a();
}
