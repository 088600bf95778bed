package com.vivo.hybrid.game.runtime.hapjs.statistics;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Where a launch of a game came from: the package and type of the source (and the real type when a
 * launch stands in for another), the path it opens, and two sets of string pairs, extras (reported
 * with the launch) and internal ones (channel, entry ...). It travels as JSON.
 */
public class Source {
    private static final String TAG = "Source";

    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_REAL_TYPE = "realType";
    private static final String KEY_PATH = "path";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_INTERNAL = "internal";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ENTRY = "entry";
    private static final String EXTRA_ORIGIN = "origin";
    private static final String EXTRA_ORIGIN_ALL = "origin_all";
    private static final String EXTRA_SIGN_T = "signT";
    private static final String INTERNAL_FREEDOM_LAUNCH = "freedom_launch";

    private String mPackageName;
    private String mType;
    private String mRealType;
    private String mPath;
    private final Map<String, String> mExtras = new HashMap<>();
    private final Map<String, String> mInternals = new HashMap<>();

    /** The source written in json, null when json is empty or no JSON object. */
    public static Source fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Source source = new Source();
            source.mPackageName = object.optString(KEY_PACKAGE_NAME, null);
            source.mType = object.optString(KEY_TYPE, null);
            source.mRealType = object.optString(KEY_REAL_TYPE, null);
            source.mPath = object.optString(KEY_PATH, null);
            readMap(object.optJSONObject(KEY_EXTRA), source.mExtras);
            readMap(object.optJSONObject(KEY_INTERNAL), source.mInternals);
            return source;
        } catch (JSONException e) {
            LogUtils.logWarning(TAG, "fail to parse source: " + json, e);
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

    public String getRealType() {
        return mRealType;
    }

    public void setRealType(String realType) {
        mRealType = realType;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public Map<String, String> getExtra() {
        return mExtras;
    }

    /** A copy of the extras, with those of the entry source the extras don't name. */
    public Map<String, String> getAllExtraMap() {
        Map<String, String> all = new java.util.HashMap<>();
        if (getEntry() != null && getEntry() != this) {
            all.putAll(getEntry().getAllExtraMap());
        }
        all.putAll(getExtra());
        return all;
    }

    public void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    public Map<String, String> getInternal() {
        return mInternals;
    }

    public void putInternal(String key, String value) {
        mInternals.put(key, value);
    }

    public String getChannelInfo() {
        return mInternals.get(KEY_CHANNEL);
    }

    /** The origin the source names for the launch (an ad slot, for one), kept in the extras. */
    public String getOrigin() {
        return mExtras.get(EXTRA_ORIGIN);
    }

    /** The kind of origin the whole launch chain had ("placeAd" for a placed ad), kept in the extras. */
    public String getOriginAll() {
        return mExtras.get(EXTRA_ORIGIN_ALL);
    }

    /** The sign token the source passed with the launch, kept in the extras; verified by SignTokenVerifier. */
    public String getSignT() {
        return mExtras.get(EXTRA_SIGN_T);
    }

    /** Whether the source asked for the game in a freedom (floating) window, kept in the internals. */
    public boolean isFreeDomLaunch() {
        return Boolean.parseBoolean(mInternals.get(INTERNAL_FREEDOM_LAUNCH));
    }

    /** The source the launch entered by, kept as JSON under the internal "entry"; else null. */
    public Source getEntry() {
        return fromJson(mInternals.get(KEY_ENTRY));
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PACKAGE_NAME, mPackageName);
            object.put(KEY_TYPE, mType);
            object.put(KEY_REAL_TYPE, mRealType);
            object.put(KEY_PATH, mPath);
            object.put(KEY_EXTRA, new JSONObject(mExtras));
            object.put(KEY_INTERNAL, new JSONObject(mInternals));
        } catch (JSONException e) {
            LogUtils.logWarning(TAG, "fail to write source", e);
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
