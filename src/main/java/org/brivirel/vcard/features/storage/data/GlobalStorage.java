/*
 * Keeps one GlobalStorage per package and writes tokens for that package into external content
 * providers through the context's ContentResolver.
 */
package org.brivirel.vcard.features.storage.data;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.ApplicationContext;

public class GlobalStorage {

    /**
     * Keyed by the bridge's package name, so bridges sharing a package share one instance;
     * getInstance is synchronized because the map is a plain HashMap.
     */
    private static Map<String, GlobalStorage> instances = new HashMap<>();
    private ApplicationContext bridge;

    public static synchronized GlobalStorage getInstance(ApplicationContext bridge) {
        GlobalStorage instance = instances.get(bridge.getPackage());
        if (instance == null) {
            instance = new GlobalStorage(bridge);
            instances.put(bridge.getPackage(), instance);
        }
        return instance;
    }

    private GlobalStorage(ApplicationContext hostBridge) {
        bridge = hostBridge;
    }

    /**
     * Only the keys "token" and "assistant_token" do anything; any other key is ignored silently.
     * Each row carries the package name plus the value under a column named after the key.
     */
    public void insertToken(String key, String val) {
        if ("token".equals(key)) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("rpkPackageName", bridge.getPackage());
                cv.put("token", val);
                Uri hiboardUri = Uri.parse("content://com.vivo.hiboard.token/token_table");
                Uri assistantUri = Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                // If the first insert throws, the second is skipped; the error is only logged,
                // never rethrown.
                bridge.getContext().getContentResolver().insert(hiboardUri, cv);
                bridge.getContext().getContentResolver().insert(assistantUri, cv);
            } catch (Exception e) {
                CardLogger.error("GlobalStorage", "error insert cp:" + e.getMessage());
            }
        } else if ("assistant_token".equals(key)) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("rpkPackageName", bridge.getPackage());
                cv.put("assistant_token", val);
                Uri assistantUri = Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                bridge.getContext().getContentResolver().insert(assistantUri, cv);
            } catch (Exception e1) {
                CardLogger.error("GlobalStorage", "error insert cp:" + e1.getMessage());
            }
        }
    }
}
