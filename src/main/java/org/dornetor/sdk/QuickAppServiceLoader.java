/*
 * Lazily builds and caches one QuickAppService for the process. It loads an implementation class
 * by name through the plugin class loader and wraps the new instance in QuickAppServiceClientImpl.
 * getService uses double-checked locking on a volatile field, and clearInstance empties the cache
 * so the next call loads the service again.
 */
package org.dornetor.sdk;

import android.content.Context;

import org.dornetor.sdk.api.QuickAppService;
import org.dornetor.sdk.impl.QuickAppServiceClientImpl;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Helper class to load the QuickAppService object.
 */
public class QuickAppServiceLoader {

    private static volatile QuickAppService instance;

    /**
     * Reset the cached instance.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Get a QuickAppService instance.
     *
     * @param context Context
     * @return QuickAppService
     */
    public static QuickAppService getService(Context context) {
        if (instance == null) {
            synchronized (QuickAppServiceLoader.class) {
                if (instance == null) {
                    // If creation fails, null is returned and the cache stays empty, so every
                    // later call tries loading again.
                    instance = createService(context);
                }
            }
        }
        return instance;
    }

    private static QuickAppService createService(Context context) {
        ClassLoader classLoader = PluginUtils.getPluginClassLoader(context);
        try {
            Class<?> serverClass = Class.forName("org.dornetor.support.impl.QuickAppServiceImpl", true, classLoader);
            // This needs an accessible no-arg constructor. Any failure here or in Class.forName is
            // caught and logged, and null is returned.
            Object serverObject = serverClass.newInstance();
            return new QuickAppServiceClientImpl(serverObject);
        } catch (Exception e) {
            SdkLogger.warn("QuickAppServiceLoader", "Fail to create remote CardService", e);
            return null;
        }
    }
}
