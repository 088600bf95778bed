package com.vivo.hybrid.game.runtime.brivirel.model;

import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One subpackage of a game: its name, its root directory in the game and the address it downloads
 * from. The subpackage named "main" is the base package, which comes with the game itself.
 */
public class SubpackageInfo {
    private static final String TAG = "SubpackageInfo";

    private static final String KEY_NAME = "name";
    private static final String KEY_ROOT = "root";
    private static final String KEY_SRC = "src";
    private static final String BASE_NAME = "main";

    private String mName;
    private String mRoot;
    private String mSrc;

    public SubpackageInfo(String name, String root, String src) {
        mName = name;
        mRoot = root;
        mSrc = src;
    }

    public String getName() {
        return mName;
    }

    public String getRoot() {
        return mRoot;
    }

    public void setRoot(String root) {
        mRoot = root;
    }

    public String getSrc() {
        return mSrc;
    }

    public boolean isBase() {
        return BASE_NAME.equals(mName);
    }

    /** The subpackage of that name in infos; null when there is none. */
    public static SubpackageInfo getTargetSubpackage(List<SubpackageInfo> infos, String name) {
        if (infos == null || name == null) {
            return null;
        }
        for (SubpackageInfo info : infos) {
            if (name.equals(info.getName())) {
                return info;
            }
        }
        return null;
    }

    /** The subpackages a manifest's "subpackages" array lists (name and root, no address). */
    public static List<SubpackageInfo> parseInfosFromManifest(JSONArray array) {
        return parse(array);
    }

    /** The subpackages the server's list in json gives; null when it does not parse. */
    public static List<SubpackageInfo> parseInfosFromServer(String json) {
        try {
            return parse(new JSONArray(json));
        } catch (JSONException e) {
            LogUtils.logError(TAG, "parseInfosFromServer fail", e);
            return null;
        }
    }

    private static List<SubpackageInfo> parse(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<SubpackageInfo> infos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                infos.add(new SubpackageInfo(item.optString(KEY_NAME), item.optString(KEY_ROOT),
                        item.optString(KEY_SRC)));
            }
        }
        return infos;
    }

    /** The list in the form parseInfosFromServer reads; an empty array for none. */
    public static JSONArray toJson(List<SubpackageInfo> infos) {
        JSONArray array = new JSONArray();
        if (infos == null) {
            return array;
        }
        for (SubpackageInfo info : infos) {
            JSONObject item = new JSONObject();
            try {
                item.put(KEY_NAME, info.mName);
                item.put(KEY_ROOT, info.mRoot);
                item.put(KEY_SRC, info.mSrc);
            } catch (JSONException e) {
                LogUtils.logError(TAG, "toJson fail", e);
            }
            array.put(item);
        }
        return array;
    }

    @Override
    public String toString() {
        return "name:" + mName + ", root:" + mRoot + ", src:" + mSrc;
    }
}
