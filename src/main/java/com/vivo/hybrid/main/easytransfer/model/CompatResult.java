package com.vivo.hybrid.main.easytransfer.model;

import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The compatibility answer given to the transfer app: the protocol version, whether the systems
 * (1, or a negative refusal code) and the scenes are compatible, and the scenes offered.
 */
public class CompatResult {
    private static final String TAG = "CompatResult";

    private int version;
    private int systemCompat;
    private int sceneCompat;
    private String[] scenes;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSystemCompat(int systemCompat) {
        this.systemCompat = systemCompat;
    }

    public void setSceneCompat(int sceneCompat) {
        this.sceneCompat = sceneCompat;
    }

    public void setScenes(String[] scenes) {
        this.scenes = scenes;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("systemCompat", systemCompat);
            json.put("sceneCompat", sceneCompat);
            JSONArray array = new JSONArray();
            if (scenes != null) {
                for (String scene : scenes) {
                    array.put(scene);
                }
            }
            json.put("scenes", array);
        } catch (JSONException e) {
            Logger.error(TAG, "toJson JsonException", e);
        }
        return json.toString();
    }
}
