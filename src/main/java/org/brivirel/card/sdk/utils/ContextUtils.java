package org.brivirel.card.sdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The card engine's context as a host reaches it: the platform package's context (its code and
 * resources), kept until clearCache. In the platform's own process it is the caller's own context.
 */
public class ContextUtils {
    private static final String TAG = "ContextUtils";

    private static volatile Context platformContext;

    public static String getPlatform() {
        return PackageInfoUtils.getPlatformPackageName();
    }

    public static String getEnginePackageName() {
        return PackageInfoUtils.getCardPackageName();
    }

    /** The platform package's context, or null when the platform is not installed. */
    public static Context getPlatformContext(Context context) {
        Context cached = platformContext;
        if (cached != null || context == null) {
            return cached;
        }
        synchronized (ContextUtils.class) {
            if (platformContext == null) {
                String platform = getPlatform();
                if (platform.equals(context.getPackageName())) {
                    platformContext = context.getApplicationContext() != null
                            ? context.getApplicationContext() : context;
                } else {
                    try {
                        platformContext = context.createPackageContext(platform,
                                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        CardLogger.e(TAG, "platform package not found: " + platform, e);
                    }
                }
            }
            return platformContext;
        }
    }

    /** The class loader of the engine's code, or null before the platform context is known. */
    public static ClassLoader getEngineClassLoader() {
        Context context = platformContext;
        return context != null ? context.getClassLoader() : null;
    }

    /** The context the card runtime's own files (card/card.js) are read from. */
    public static Context getCardContext(Context context) {
        Context platform = getPlatformContext(context);
        return platform != null ? platform : context;
    }

    /**
     * The host's context with the engine's resources and class loader, for inflating the engine's
     * layouts into the host's windows.
     */
    public static Context wrapContext(Context context) {
        final Context platform = getPlatformContext(context);
        if (platform == null || context == null
                || platform.getPackageName().equals(context.getPackageName())) {
            return context;
        }
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return platform.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return platform.getAssets();
            }

            @Override
            public ClassLoader getClassLoader() {
                return platform.getClassLoader();
            }
        };
    }

    public static void clearCache() {
        platformContext = null;
    }
}
