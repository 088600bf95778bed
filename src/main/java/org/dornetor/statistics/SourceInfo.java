package org.dornetor.statistics;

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
 * pairs, extras (reported with the launch: scene, original ...) and internal ones (channel,
 * subScene ...). It travels as JSON, in the "runtime.source" property or an intent's EXTRA_SOURCE.
 */
public class SourceInfo {
    private static final String TAG = "SourceInfo";

    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_INTERNAL = "internal";

    private String mPackageName;
    private String mType;
    private final Map<String, String> mExtras = new HashMap<>();
    private final Map<String, String> mInternals = new HashMap<>();

    /** The source written in json, null when json is empty or no JSON object. */
    public static SourceInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            SourceInfo source = new SourceInfo();
            source.mPackageName = object.optString(KEY_PACKAGE_NAME, null);
            source.mType = object.optString(KEY_TYPE, null);
            readMap(object.optJSONObject(KEY_EXTRA), source.mExtras);
            readMap(object.optJSONObject(KEY_INTERNAL), source.mInternals);
            return source;
        } catch (JSONException e) {
            Log.w(TAG, "fail to parse source: " + json, e);
            return null;
        }
    }

    public static SourceInfo parse(String json) {
        return fromJson(json);
    }

    public static SourceInfo fromString(String json) {
        return fromJson(json);
    }

    public static SourceInfo parseSourceInfo(String json) {
        return fromJson(json);
    }

    /** The source an intent carries under EXTRA_SOURCE, null when it carries none. */
    public static SourceInfo fromIntent(Intent intent) {
        return intent == null ? null : fromJson(intent.getStringExtra(EXTRA_SOURCE));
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
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public Map<String, String> getExtra() {
        return mExtras;
    }

    public Map<String, String> getExtraParams() {
        return mExtras;
    }

    public void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    public void put(String key, String value) {
        mExtras.put(key, value);
    }

    /** The internal pairs (channel ...). */
    public Map<String, String> getParams() {
        return mInternals;
    }

    public void putParam(String key, String value) {
        mInternals.put(key, value);
    }

    public void putInternal(String key, String value) {
        mInternals.put(key, value);
    }

    /** Package, type and extras: what may be shown to the app that was launched. */
    public JSONObject toPublicJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PACKAGE_NAME, mPackageName);
            object.put(KEY_TYPE, mType);
            object.put(KEY_EXTRA, new JSONObject(mExtras));
        } catch (JSONException e) {
            Log.w(TAG, "fail to write source", e);
        }
        return object;
    }

    public JSONObject toJson() {
        JSONObject object = toPublicJson();
        try {
            object.put(KEY_INTERNAL, new JSONObject(mInternals));
        } catch (JSONException e) {
            Log.w(TAG, "fail to write source", e);
        }
        return object;
    }

    public JSONObject build() {
        return toJson();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
