/*
 * Keeps an in-memory copy of the shortcut configuration read from the hybrid data content
 * provider. It reloads that copy on a background thread once at construction and again whenever
 * the provider reports a change to the data URI. The resources array is split into items grouped
 * by their first source and items without one. Both results sit in a lock-guarded cache that
 * getList and getMap read by key.
 */
package com.vivo.hybrid.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vivo.hybrid.common.filter.ShortcutItem;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutConfigManager {
    /**
     * The observer is registered on this URI with notifyForDescendants false, so changes reported
     * only for descendant URIs do not trigger a reload.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");
    private static volatile ShortcutConfigManager instance;
    /**
     * Shared between the loader thread and readers, and every access synchronizes on the map
     * itself. A merge only adds or replaces keys, so a key dropped from the config stays cached
     * unless it is removed explicitly.
     */
    private final HashMap<String, Object> cache = new HashMap<>();
    private Context context;
    private Handler handler;

    /**
     * Observer callbacks arrive through a handler on the main looper, and each callback starts a
     * fresh load task.
     */
    private ShortcutConfigManager(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
        // Reload the shortcut config whenever the shared data changes
        this.context.getContentResolver().registerContentObserver(CONTENT_URI, false, new ContentObserver(this.handler) {
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                new ShortcutLoadTask().execute(new Void[0]);
            }
        });
        new ShortcutLoadTask().execute(new Void[0]);
    }

    private void loadConfig() {
        Cursor cursor = null;
        try {
            // Any exception from the query or from parsing is logged and leaves the cache
            // unchanged.
            cursor = this.context.getContentResolver().query(CONTENT_URI, null, "dataKey=?", new String[]{"shortcutconfig"}, null);
            Map<String, Object> config = parseCursor(cursor);
            if (config != null) {
                synchronized (this.cache) {
                    this.cache.putAll(config);
                }
            }
        } catch (Exception e) {
            Logger.e("ShortcutConfigManager", "load config fail," + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the first row. Returns null for a null cursor, no rows, empty data or malformed
     * JSON, and otherwise a map that is empty unless resources is a non-empty array.
     */
    private Map<String, Object> parseCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        JSONObject configJson = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String dataJson = cursor.getString(cursor.getColumnIndex("data"));
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    configJson = new JSONObject(dataJson);
                } catch (JSONException e) {
                    Logger.d("ShortcutConfigManager", "parseConfig fail,JSONException: ", e);
                }
            }
        }
        if (configJson == null) {
            return null;
        }
        HashMap result = new HashMap();
        if (configJson.has("resources")) {
            try {
                // getJSONArray throws when resources is not an array, and the catch below then
                // returns the empty result.
                JSONArray resources = configJson.getJSONArray("resources");
                if (resources == null || resources.length() <= 0) {
                    // An empty array clears the two cached entries directly, because merging the
                    // empty result would leave them in place.
                    synchronized (this.cache) {
                        this.cache.remove("noSource");
                        this.cache.remove("hasSource");
                    }
                } else {
                    ArrayList noSourceItems = new ArrayList();
                    HashMap sourceGroups = new HashMap();
                    for (int i = 0; i < resources.length(); i++) {
                        JSONObject item = resources.getJSONObject(i);
                        // Example: A {firstSource 1, no package list}, B {firstSource 1, with
                        // package list} and C {no firstSource} give hasSource {"1":
                        // {sourceFrequency: A's frequency, sourceItemList: [B]}} and noSource [C].
                        if (item.has("firstSource")) {
                            // The source value is turned into a string key, so numeric 1 and the
                            // text "1" share one group.
                            String firstSource = String.valueOf(item.get("firstSource"));
                            JSONObject group = sourceGroups.containsKey(firstSource) ? (JSONObject) sourceGroups.get(firstSource) : new JSONObject();
                            JSONArray packageNames = item.optJSONArray(ShortcutItem.PACKAGE_NAME_LIST_KEY);
                            if (packageNames == null || packageNames.length() <= 0) {
                                // An item without a package list sets the group's frequency, and a
                                // later such item for the same source overwrites it. get throws
                                // when the frequency field is missing.
                                group.put("sourceFrequency", item.get(ShortcutItem.FREQUENCY_KEY));
                            } else {
                                ShortcutItem shortcutItem = ShortcutItem.parse(item);
                                // Parsed ShortcutItem objects go into a JSONArray inside the
                                // group, accumulating across items that share a source.
                                JSONArray sourceItems = group.has("sourceItemList") ? group.getJSONArray("sourceItemList") : new JSONArray();
                                sourceItems.put(shortcutItem);
                                group.put("sourceItemList", sourceItems);
                            }
                            sourceGroups.put(firstSource, group);
                        } else {
                            ShortcutItem shortcutItem = ShortcutItem.parse(item);
                            if (shortcutItem != null) {
                                noSourceItems.add(shortcutItem);
                            }
                        }
                    }
                    result.put("hasSource", sourceGroups);
                    result.put("noSource", noSourceItems);
                }
            } catch (JSONException e) {
                Logger.d("ShortcutConfigManager", "JSONException: ", e);
            }
        }
        return result;
    }

    /**
     * Runs loadConfig off the main thread, with doInBackground delegating to loadData.
     */
    private class ShortcutLoadTask extends AsyncTask<Void, Void, Void> {
        private ShortcutLoadTask() {
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        protected Void loadData(Void... params) {
            ShortcutConfigManager.this.loadConfig();
            return null;
        }
    }

    /**
     * Double-checked lazy creation on the volatile field. The context passed on any later call is
     * ignored.
     */
    public static ShortcutConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShortcutConfigManager.class) {
                if (instance == null) {
                    instance = new ShortcutConfigManager(context);
                }
            }
        }
        return instance;
    }

    public void refresh() {
    }

    /**
     * Returns the cached object itself, not a copy, or null with an error log when the key is
     * absent or holds another type. noSource yields the list of ShortcutItem objects.
     */
    public List getList(String key) {
        synchronized (this.cache) {
            Object value = this.cache.get(key);
            if (value instanceof List) {
                return (List) value;
            }
            Logger.e("ShortcutConfigManager", "getList, type missed, key = " + key);
            return null;
        }
    }

    /**
     * Works like getList but for HashMap values, such as hasSource keyed by first-source string.
     * Its log message also says getList.
     */
    public HashMap getMap(String key) {
        synchronized (this.cache) {
            Object value = this.cache.get(key);
            if (value instanceof HashMap) {
                return (HashMap) value;
            }
            Logger.e("ShortcutConfigManager", "getList, type missed, key = " + key);
            return null;
        }
    }
}
