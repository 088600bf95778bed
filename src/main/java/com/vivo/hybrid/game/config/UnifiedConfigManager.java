/*
 * Reads the "minigame" module's key/value settings from a device content provider into an
 * in-memory cache that getConfig serves. loadConfig must run first: it queries on ExecutorThread
 * and picks the provider authority by Android version. Until that query has stored a key,
 * getConfig returns the caller's default for it. Each row's item_name becomes a cache key and its
 * item_value the value.
 */
package com.vivo.hybrid.game.config;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UnifiedConfigManager {
    private static UnifiedConfigManager instance;

    /**
     * Sent as the second selection argument to identify the module version.
     */
    private String version = "1.5.0";

    private Context context;
    private ConcurrentHashMap<String, Object> configCache = new ConcurrentHashMap<>();

    private UnifiedConfigManager(Context context) {
        // Only the application context is kept, and only the context from the first getInstance
        // call is ever used.
        this.context = context.getApplicationContext();
    }

    public static synchronized UnifiedConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnifiedConfigManager(context);
        }
        return instance;
    }

    public void loadConfig() {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                String tempstr = "content://com.vivo.daemonservice.unifiedconfigprovider/standard_config";
                if (isAndroidPOrLater()) {
                    tempstr = "content://com.vivo.abe.unifiedconfig.provider/standard_config";
                }
                queryProvider(tempstr, "minigame", version);
            }
        });
    }

    private void queryProvider(String uriString, String moduleName, String moduleVersion) {
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        String[] selectionArgs;
        // A null or empty version sends only the module name as the selection argument.
        if (moduleVersion == null || "".equals(moduleVersion)) {
            selectionArgs = new String[]{moduleName};
        } else {
            selectionArgs = new String[]{moduleName, moduleVersion};
        }
        try {
            // An unstable client is used, and the outer finally closes or releases it whatever
            // happens in the query.
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(Uri.parse(uriString));
            if (contentProviderClient != null) {
                try {
                    cursor = contentProviderClient.query(Uri.parse(uriString), null, null, selectionArgs, null);
                    if (cursor != null) {
                        // moveToFirst puts the cursor on the first row before the isAfterLast
                        // loop; with zero rows, the count check skips the loop.
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            while (!cursor.isAfterLast()) {
                                // The id and module_name columns are read, but their values are
                                // not used.
                                cursor.getInt(cursor.getColumnIndex("id"));
                                cursor.getString(cursor.getColumnIndex("module_name"));
                                String itemName = cursor.getString(cursor.getColumnIndex(
                                        "item_name"));
                                String itemValue = cursor.getString(cursor.getColumnIndex("item_value"));
                                cursor.moveToNext();
                                // ConcurrentHashMap rejects null keys and values. A row with a
                                // null item_name or item_value therefore throws here, and the
                                // catch below ends the loop, keeping the rows already cached.
                                configCache.put(itemName, itemValue);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError("UnifiedConfigManager", "调用统一配置接口失败1", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("UnifiedConfigManager", "调用统一配置接口失败2", e);
        } finally {
            if (contentProviderClient != null) {
                // ContentProviderClient.close exists from API 24 (N); older releases need release
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            }
        }
    }

    private boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public String getConfig(String key, String defaultValue) {
        String value = toStringValue(configCache.get(key));
        return value == null ? defaultValue : value;
    }

    /**
     * Null maps to null so getConfig can substitute the default; non-strings are converted with
     * String.valueOf.
     */
    private static String toStringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value != null) {
            return String.valueOf(value);
        }
        return null;
    }
}
