/*
 * Holds one plugin's name, version, provider, path, source and main source, and converts it to and
 * from org.json objects. Two input shapes are accepted: a manifest object keyed by plugin name,
 * and a flat record with its own name field. Both funnel into parse, which reads the five value
 * fields. toJson writes all six fields under the same keys.
 */
package com.vivo.hybrid.game.runtime.brivirel.model;

import com.cocos.loopj.android.http.z;
import com.vivo.logging.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePluginInfo {

    private static final String TAG = "GamePluginInfo";

    private static final String KEY_NAME = "name";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_PATH = "path";
    private static final String KEY_SRC = "src";
    private static final String KEY_MAIN_SRC = "mainSrc";

    /**
     * 插件名
     */
    private String mName;
    /**
     * 插件的版本
     */
    private String mVersion;
    /**
     * 供应商
     */
    private String mProvider;
    /**
     * 插件路径
     */
    private String mPath;
    /**
     * 插件地址
     */
    private String mSrc;

    private String mMainSrc;

    public GamePluginInfo(String name, String version,
                          String provider, String path) {
        // The short form sets src and mainSrc to empty strings rather than null, matching what
        // parse yields for absent keys.
        this(name, version, provider, path, "", "");
    }

    public GamePluginInfo(String name, String version,
                          String provider, String path,
                          String src, String mainSrc) {
        mName = name;
        mVersion = version;
        mProvider = provider;
        mPath = path;
        mSrc = src;
        mMainSrc = mainSrc;
    }

    /**
     * 从json对象解析插件信息
     * @param pluginInfo 插件json数据
     * @param name 插件名
     * @return 插件信息bean
     */
    public static GamePluginInfo parse(JSONObject pluginInfo, String name) {
        // This is reached with null from parseInfoFromManifest when the value under the name is
        // not a JSON object, so the result is then null too.
        if (pluginInfo == null) {
            return null;
        }
        // optString returns an empty string for a missing key, so absent fields become empty
        // instead of null; the name comes from the caller.
        String version = pluginInfo.optString(KEY_VERSION);
        String provider = pluginInfo.optString(KEY_PROVIDER);
        String path = pluginInfo.optString(KEY_PATH);
        String src = pluginInfo.optString(KEY_SRC);
        String mainSrc = pluginInfo.optString(KEY_MAIN_SRC);
        return new GamePluginInfo(name, version, provider, path, src, mainSrc);
    }

    /**
     * 以第一个键作为插件名，解析其对应的json
     * @param jsonObject 插件名到插件数据的json
     * @return 插件信息
     */
    public static GamePluginInfo parseInfoFromManifest(JSONObject jsonObject) {
        // An empty object has no key to serve as a name, so it is rejected along with null.
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        Iterator<String> iterator = jsonObject.keys();
        // Only the first key the iterator yields is used, and any further entries are ignored; for
        // example, {"foo": {"version": "1"}} gives name foo and version 1.
        if (iterator.hasNext()) {
            String name = iterator.next();
            JSONObject pluginInfo = jsonObject.optJSONObject(name);
            return parse(pluginInfo, name);
        }
        return null;
    }

    /**
     * 从json数据解析插件信息，无插件名时以路径代替
     * @param jsonObject 插件数据 json
     * @return 插件信息
     */
    public static GamePluginInfo parseInfoFromCursor(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        String name = jsonObject.optString(KEY_NAME);
        // When z.a(name) is true, the path stands in as the name, and parse reads the path again,
        // so {"path": "p"} gives both name and path p.
        if (z.a(name)) {
            name = jsonObject.optString(KEY_PATH);
        }
        return parse(jsonObject, name);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public String getMainSrc() {
        return mMainSrc;
    }

    public void setMainSrc(String mainSrc) {
        mMainSrc = mainSrc;
    }

    /**
     * 转换为json格式
     * @return the json
     */
    public static JSONObject toJson(GamePluginInfo gamePluginInfo) {
        // A null argument yields an empty object rather than null.
        JSONObject json = new JSONObject();
        if (gamePluginInfo == null) {
            return json;
        }
        try {
            // The name is written under its own key, which parseInfoFromCursor reads back;
            // parseInfoFromManifest instead expects the name as the outer key.
            json.put(KEY_NAME, gamePluginInfo.mName);
            json.put(KEY_SRC, gamePluginInfo.mSrc);
            json.put(KEY_VERSION, gamePluginInfo.mVersion);
            json.put(KEY_PROVIDER, gamePluginInfo.mProvider);
            json.put(KEY_PATH, gamePluginInfo.mPath);
            json.put(KEY_MAIN_SRC, gamePluginInfo.mMainSrc);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "failed to toJson", e);
        }
        return json;
    }

}
