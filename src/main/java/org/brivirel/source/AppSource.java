package org.brivirel.source;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Where a launch of an app came from: the package and type of the source, and two sets of string
 * pairs, extras (reported with the launch) and internal ones (channel, scene ...). It travels as
 * JSON, in the launch intent's "EXTRA_SOURCE" and in the "runtime.source" system property of the
 * app's process, which getInstance() reads.
 */
public class AppSource {

    private static final String TAG = "AppSource";

    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_INTERNAL = "internal";
    public static final String KEY_CHANNEL = "channel";
    public static final String CHANNEL_DEFAULT = "intent";

    protected String packageName;
    protected String type;
    protected final Map<String, String> extras = new HashMap<>();
    protected final Map<String, String> internals = new HashMap<>();

    /** The source of the app running in this process, null when it was started without one. */
    public static AppSource getInstance() {
        return parse(System.getProperty("runtime.source"));
    }

    public static AppSource getCurrent() {
        return getInstance();
    }

    public static String getChannel() {
        return CHANNEL_DEFAULT;
    }

    public static AppSource fromIntent(Intent intent) {
        return intent == null ? null : parse(intent.getStringExtra(EXTRA_SOURCE));
    }

    public static AppSource fromString(String json) {
        return parse(json);
    }

    /** The source written in json, null when json is empty or no JSON object. */
    public static AppSource parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AppSource source = new org.brivirel.e.LaunchSource();
            source.packageName = object.optString(KEY_PACKAGE_NAME, null);
            source.type = object.optString(KEY_TYPE, null);
            readMap(object.optJSONObject(KEY_EXTRA), source.extras);
            readMap(object.optJSONObject(KEY_INTERNAL), source.internals);
            return source;
        } catch (JSONException e) {
            Log.w(TAG, "fail to parse source: " + json, e);
            return null;
        }
    }

    private static void readMap(JSONObject object, Map<String, String> map) {
        if (object == null) {
            return;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public String getSourceType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public Map<String, String> getExtra() {
        return extras;
    }

    public Map<String, String> getStatExtras() {
        return extras;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public Map<String, String> getParams() {
        return internals;
    }

    public void putInternal(String key, String value) {
        internals.put(key, value);
    }

    /** The internal pairs, the channel among them ("channel"). */
    public Map<String, String> getChannelInfo() {
        return internals;
    }

    /** The launch's attribution: where it came from, the source as JSON. */
    public JSONObject getAttribution() {
        return toJson();
    }

    /** Whether the app was opened through a URL scheme (its url_scheme extra). */
    public boolean isUrlScheme() {
        return !TextUtils.isEmpty(extras.get("url_scheme"));
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PACKAGE_NAME, packageName);
            object.put(KEY_TYPE, type);
            object.put(KEY_EXTRA, new JSONObject(extras));
            object.put(KEY_INTERNAL, new JSONObject(internals));
        } catch (JSONException e) {
            Log.w(TAG, "fail to write source", e);
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /** The package that opened the app, as the launch's app-info event carries it. */
    public String getSource() {
        return packageName;
    }

    /** The source's name in reports: the package that opened the app, "Unknown" without one. */
    public String getName() {
        return TextUtils.isEmpty(packageName) ? "Unknown" : packageName;
    }
}
