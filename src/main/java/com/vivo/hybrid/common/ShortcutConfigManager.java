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

/**
 * Caches the parsed "shortcutconfig" row and reloads it off the main thread whenever the data URI
 * reports a change.
 */
public class ShortcutConfigManager {
    private static final Uri CONTENT_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");
    private static volatile ShortcutConfigManager instance;
    private final HashMap<String, Object> cache = new HashMap<>();
    private Context context;
    private Handler handler;

    private ShortcutConfigManager(Context context) {
        // Holds the application context so the singleton does not keep the caller's component
        // alive.
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
        // Reload the shortcut config whenever the shared data changes
        this.context.getContentResolver().registerContentObserver(CONTENT_URI, false, new ContentObserver(this.handler) {
            @Override // android.database.ContentObserver
            public void onChange(boolean z) {
                // Each notification starts a new task, so loads can overlap. The merge is locked,
                // but putAll never removes keys, so keys dropped from newer data keep their old
                // values.
                new ShortcutLoadTask().execute(new Void[0]);
            }
        });
        // Loading is asynchronous, so getList and getMap return null until the first load
        // finishes.
        new ShortcutLoadTask().execute(new Void[0]);
    }

    /**
     * Any failure is logged and swallowed, leaving the cache as it was. The cursor is closed
     * either way.
     */
    private void loadConfig() {
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(CONTENT_URI, null, "dataKey=?", new String[]{"shortcutconfig"}, null);
            Map<String, Object> parseCursor = parseCursor(cursor);
            if (parseCursor != null) {
                synchronized (this.cache) {
                    this.cache.putAll(parseCursor);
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
     * Only the first row is used. Returns null for a null or empty cursor, or for data that is not
     * a JSON object.
     */
    private Map<String, Object> parseCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        JSONObject jSONObject = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String string = cursor.getString(cursor.getColumnIndex("data"));
            if (!TextUtils.isEmpty(string)) {
                try {
                    jSONObject = new JSONObject(string);
                } catch (JSONException e) {
                    Logger.d("ShortcutConfigManager", "parseConfig fail,JSONException: ", e);
                }
            }
        }
        if (jSONObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        if (jSONObject.has("resources")) {
            try {
                JSONArray jSONArray = jSONObject.getJSONArray("resources");
                if (jSONArray == null || jSONArray.length() <= 0) {
                    synchronized (this.cache) {
                        this.cache.remove("noSource");
                        this.cache.remove("hasSource");
                    }
                } else {
                    ArrayList arrayList = new ArrayList();
                    HashMap hashMap2 = new HashMap();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        // Entries are grouped by firstSource. Without a package list, the
                        // frequency is stored as "sourceFrequency", and the last such entry for a
                        // source wins. With a list, the parsed item is appended to that source's
                        // "sourceItemList".
                        if (jSONObject2.has("firstSource")) {
                            // String.valueOf makes 1 and "1" share the group key "1".
                            String valueOf = String.valueOf(jSONObject2.get("firstSource"));
                            JSONObject jSONObject3 = hashMap2.containsKey(valueOf) ? (JSONObject) hashMap2.get(valueOf) : new JSONObject();
                            JSONArray optJSONArray = jSONObject2.optJSONArray(ShortcutItem.PACKAGE_NAME_LIST_KEY);
                            if (optJSONArray == null || optJSONArray.length() <= 0) {
                                // Throws if the frequency key is missing, which discards the whole
                                // resources section so neither result key is stored.
                                jSONObject3.put("sourceFrequency", jSONObject2.get(ShortcutItem.FREQUENCY_KEY));
                            } else {
                                ShortcutItem parse = ShortcutItem.parse(jSONObject2);
                                JSONArray jSONArray2 = jSONObject3.has("sourceItemList") ? jSONObject3.getJSONArray("sourceItemList") : new JSONArray();
                                jSONArray2.put(parse);
                                jSONObject3.put("sourceItemList", jSONArray2);
                            }
                            hashMap2.put(valueOf, jSONObject3);
                        } else {
                            ShortcutItem parse2 = ShortcutItem.parse(jSONObject2);
                            if (parse2 != null) {
                                arrayList.add(parse2);
                            }
                        }
                    }
                    // "hasSource" maps each source string to its JSONObject and is read through
                    // getMap. "noSource" is an ArrayList of ShortcutItem and is read through
                    // getList.
                    hashMap.put("hasSource", hashMap2);
                    hashMap.put("noSource", arrayList);
                }
            } catch (JSONException e2) {
                Logger.d("ShortcutConfigManager", "JSONException: ", e2);
            }
        }
        return hashMap;
    }

    private class ShortcutLoadTask extends AsyncTask<Void, Void, Void> {
        private ShortcutLoadTask() {
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voidArr) {
            return loadData(voidArr);
        }

        protected Void loadData(Void... voidArr) {
            ShortcutConfigManager.this.loadConfig();
            return null;
        }
    }

    /**
     * Double-checked locking relies on the volatile field. Only the first caller's context is
     * used.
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
     * Returns the cached list itself, not a copy, so the caller uses it outside the lock. Returns
     * null, with a log entry, when the key is missing or holds another type.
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
     * Same contract as getList, but for values stored as HashMap.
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
