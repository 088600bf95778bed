/*
 * Holds process-wide static state: the caller's own package name and version code, and a lazily
 * created Context and ClassLoader for a fixed host package. getHybridContext builds the host
 * context once under a shared lock and adjusts private framework fields on it through reflection.
 * getPluginClassLoader takes its ClassLoader from that context, and reset clears both values so
 * the next call rebuilds them. A failed build leaves the cached value null, so a later call tries
 * again. registerStatusChangeReceiver registers a single receiver for package-replaced broadcasts.
 */
package org.dornetor.sdk.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.dornetor.sdk.receiver.PlatformChangeReceiver;

public class PluginUtils {
    private static String TAG = "PluginUtils";

    private static String sourceName;
    private static String sourceVersion;

    private static volatile ClassLoader classLoader;
    private static volatile Context hybridContext;

    /**
     * Guards creation of both classLoader and hybridContext; getPluginClassLoader calls
     * getHybridContext while already holding it, which works because Java monitors are reentrant.
     */
    private static Object lock = new Object();
    private static PlatformChangeReceiver receiver;

    private static Map sourceInfo = new ConcurrentHashMap();

    public static void initSource(Context context) {
        // Runs only until both entries are stored. If the package lookup throws, sourceName may
        // already be set but the map stays short, so the next call retries.
        if (sourceInfo.size() < 2) {
            try {
                sourceName = context.getPackageName();
                sourceVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                sourceInfo.put("source_pkg", sourceName);
                sourceInfo.put("source_version", sourceVersion);
            } catch (Exception e) {
                SdkLogger.error(TAG, "setSource e:", e);
            }
        }
        SdkLogger.debug(TAG, "setSource sSourceName:" + sourceName  + " sSourceVersion:" + sourceVersion);
    }

    public static String getSourceName() {
        return sourceName;
    }

    /**
     * Changes only the field, not the map, and ignores null or empty tags; a later initSource that
     * still finds fewer than two entries overwrites it with the package name.
     */
    public static void setSourceName(String sourceTag) {
        if (!TextUtils.isEmpty(sourceTag)) {
            SdkLogger.debug(TAG, "setSourceName:" + sourceTag);
            sourceName = sourceTag;
        }
    }

    /**
     * Returns the shared map itself, so callers see later puts and any change they make is visible
     * to every other caller.
     */
    public static Map getSourceInfo() {
        return sourceInfo;
    }

    public static String toJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }

        return new JSONObject(map).toString();
    }

    public static void reset() {
        classLoader = null;
        hybridContext = null;
    }

    public static ClassLoader getCachedClassLoader() {
        return classLoader;
    }

    public static ClassLoader getPluginClassLoader(Context context) {
        // Double-checked locking on a volatile field: the unlocked read skips the lock once the
        // value is set, and the second check stops two threads from both building it.
        if (classLoader == null) {
            synchronized (lock) {
                if (classLoader == null) {
                    Context hybrid = getHybridContext(context);
                    if (hybrid != null) {
                        classLoader = hybrid.getClassLoader();
                    }
                }
            }
        }
        return classLoader;
    }

    public static Context getHybridContext(Context context) {
        if (hybridContext == null) {
            synchronized (lock) {
                if (hybridContext == null) {
                    SdkLogger.debug(TAG, "hybridContext is null, start create");
                    if (context != null) {
                        try {
                            boolean fixOpt = false;
                            int version = Build.VERSION.SDK_INT;
                            // API levels 24 and 25 create the context without
                            // CONTEXT_INCLUDE_CODE, then set the LoadedApk's mIncludeCode to true
                            // and clear its cached mClassLoader below; other levels include code
                            // and set mRegisterPackage to false instead.
                            if (version == 24 || version == 25) {
                                fixOpt = true;
                            }

                            Context appContext = context.getApplicationContext();
                            int flag = fixOpt ? Context.CONTEXT_IGNORE_SECURITY :
                                    (Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                            Context packageContext = appContext.createPackageContext(getHostPackage(), flag);

                            try {
                                SdkLogger.debug(TAG, "getHybridContext register");
                                Field mPackageInfoField = PluginUtils.class.getClassLoader().loadClass("android.app.ContextImpl").getDeclaredField("mPackageInfo");
                                mPackageInfoField.setAccessible(true);
                                Object  mPackageInfoObj = mPackageInfoField.get(packageContext);
                                Class pkgInfoClazz = PluginUtils.class.getClassLoader().loadClass("android.app.LoadedApk");
                                if (fixOpt) {
                                    SdkLogger.debug(TAG, "change LoadedApk mIncludeCode/mClassLoader value");
                                    Field mIncludeCode = pkgInfoClazz.getDeclaredField("mIncludeCode");
                                    mIncludeCode.setAccessible(true);
                                    mIncludeCode.setBoolean(mPackageInfoObj, true);

                                    Field mClassLoader = pkgInfoClazz.getDeclaredField("mClassLoader");
                                    mClassLoader.setAccessible(true);
                                    mClassLoader.set(mPackageInfoObj, null);
                                } else {
                                    SdkLogger.debug(TAG, "change LoadedApk mRegisterPackage value");
                                    Field mRegisterPackage = pkgInfoClazz.getDeclaredField("mRegisterPackage");
                                    mRegisterPackage.setAccessible(true);
                                    mRegisterPackage.setBoolean(mPackageInfoObj, false);
                                }

                                SdkLogger.debug(TAG, "getHybridContext register success");
                            } catch (ClassNotFoundException e) {
                                SdkLogger.error(TAG, "getHybridContext ClassNotFoundException", e);
                            } catch (NoSuchFieldException e) {
                                SdkLogger.error(TAG, "getHybridContext NoSuchFieldException", e);
                            } catch (IllegalAccessException e) {
                                SdkLogger.error(TAG, "getHybridContext IllegalAccessException", e);
                            } catch (Exception e) {
                                SdkLogger.error(TAG, "getHybridContext Exception", e);
                            }

                            // getApplicationContext returns the wrapper itself instead of
                            // delegating, so code that asks it for an application context keeps
                            // the host package's context.
                            hybridContext = new ContextWrapper(packageContext) {
                                @Override
                                public Context getApplicationContext() {
                                    return this;
                                }
                            };
                        } catch (Exception e) {
                            // Reached, for example, when the host package is not installed and
                            // createPackageContext throws; hybridContext stays null and the next
                            // call retries.
                            SdkLogger.error(TAG, "getHybridContext err: ", e);
                        }
                    } else {
                        SdkLogger.debug(TAG, "context is null, create failed");
                    }
                }
            }
        }
        return hybridContext;
    }

    /**
     * Static synchronized, so it locks on the class rather than on lock; the receiver is created
     * and registered at most once, because this class never clears the field.
     */
    public static synchronized void registerStatusChangeReceiver(Context context) {
        if (context == null) {
            SdkLogger.warn(TAG, "registerStatusChangeReceiver context is null");
            return;
        }
        if (PluginUtils.receiver == null) {
            PluginUtils.receiver = new PlatformChangeReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, and a filter with no data scheme does not
            // match intents that carry data, so the receiver needs this scheme to get anything.
            filter.addDataScheme("package");
            context.registerReceiver(PluginUtils.receiver, filter);
        }
    }

    public static String getHostPackage() {
        return "com.vivo.hybrid";
    }
}
