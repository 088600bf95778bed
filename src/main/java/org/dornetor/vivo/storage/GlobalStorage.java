/*
 * Keeps one storage object per app package and writes token values into external content providers
 * rather than keeping them itself. getInstance takes a class-wide lock, looks up the package of
 * the given AppDataPaths and creates the object on first use, so repeated calls for the same
 * package share one instance and its host. store acts only on the keys "token" and
 * "assistant_token"; any other key is ignored without error.
 */
package org.dornetor.vivo.storage;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.bridge.AppDataPaths;
import org.dornetor.sdk.util.SdkLogger;

public class GlobalStorage {
    /**
     * Keyed by package name. Entries are never removed, so each instance stays reachable for as
     * long as the class is loaded.
     */
    private static Map<String, GlobalStorage> instances = new HashMap<>();

    public synchronized static GlobalStorage getInstance(AppDataPaths host) {
        GlobalStorage instance = instances.get(host.getPackage());
        if (instance == null) {
            instance = new GlobalStorage(host);
            instances.put(host.getPackage(), instance);
        }
        return instance;
    }

    private AppDataPaths host;

    private GlobalStorage(AppDataPaths host) {
        this.host = host;
    }

    public void store(String key, String value) {
        // "token" is inserted into both providers together with the package name. One try block
        // covers both inserts, so if the first insert throws, the second is skipped and the
        // exception is only logged.
        if ("token".equals(key)) {
            try {
                ContentValues values = new ContentValues();
                values.put("rpkPackageName", host.getPackage());
                values.put("token", value);
                Uri uri1 = Uri.parse("content://com.vivo.hiboard.token/token_table");
                Uri uri2 = Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                host.getContext().getContentResolver().insert(uri1, values);
                host.getContext().getContentResolver().insert(uri2, values);
            } catch (Exception e) {
                SdkLogger.error("GlobalStorage", "error insert cp:" + e.getMessage());
            }
        } else if ("assistant_token".equals(key)) {
            try {
                ContentValues values = new ContentValues();
                values.put("rpkPackageName", host.getPackage());
                values.put("assistant_token", value);
                Uri uri2 = Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                host.getContext().getContentResolver().insert(uri2, values);
            } catch (Exception e) {
                SdkLogger.error("GlobalStorage", "error insert cp:" + e.getMessage());
            }
        }
    }
}
