/*
 * Passes token values from an app to two content providers on the device, keeping one instance per
 * package name. The "token" key is inserted into both providers, "assistant_token" only into the
 * assistant provider, and any other key is ignored. Each insert carries the app's package name in
 * the "rpkPackageName" column.
 */
package com.vivo.hybrid.storage;

import android.content.ContentValues;
import android.net.Uri;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.InstalledAppContext;

public class GlobalStorage {
    private InstalledAppContext app;
    /**
     * Entries are keyed by package name and never removed, so the first InstalledAppContext seen
     * for a package is kept for later calls.
     */
    private static Map<String,GlobalStorage> instances = new HashMap<>();

    /**
     * Synchronized on the class, so concurrent callers for one package share a single instance.
     */
    public static synchronized GlobalStorage getInstance(InstalledAppContext app){
        GlobalStorage instance = instances.get(app.packageName());
        if(instance == null){
            instance = new GlobalStorage(app);
            instances.put(app.packageName(),instance);
        }
        return instance;
    }

    private GlobalStorage(InstalledAppContext app){
        this.app = app;
    }

    public void saveToken(String key,String data){
        if("token".equals(key)){
            try {
                ContentValues values = new ContentValues();
                values.put("rpkPackageName",app.packageName());
                values.put("token",data);
                Uri cpUri = Uri.parse("content://com.vivo.hiboard.token/token_table");
                Uri assistantUri =  Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                // If this first insert throws, the assistant insert below is skipped, and the
                // error is only logged.
                app.context().getContentResolver().insert(cpUri,values);
                app.context().getContentResolver().insert(assistantUri,values);
            } catch (Exception e) {
                Logger.e("GlobalStorage","error insert cp:" + e.getMessage());
            }
        }else if("assistant_token".equals(key)){
            try {
                ContentValues values = new ContentValues();
                values.put("rpkPackageName",app.packageName());
                values.put("assistant_token",data);
                Uri assistantUri =  Uri.parse("content://com.vivo.assistant.state/set_quick_app_token");
                app.context().getContentResolver().insert(assistantUri,values);
            } catch (Exception e) {
                Logger.e("GlobalStorage","error insert cp:" + e.getMessage());
            }
        }
    }

}
