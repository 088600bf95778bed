package com.vivo.hybrid.main.easytransfer.model;

import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one side of a quick app transfer. toJson and the String constructor use the same key
 * names, so the object round-trips; missing keys keep the defaults (set-up complete).
 */
public class DeviceCompatInfo {
    private static final String TAG = "DeviceCompatInfo";

    public int deviceType;
    public int androidVersion;
    public double romVersion;
    public String sessionId = "";
    public boolean setupWizardComplete = true;

    /** This device. */
    public DeviceCompatInfo() {
        deviceType = DeviceInfo.getDeviceKind();
        androidVersion = Build.VERSION.SDK_INT;
        romVersion = SystemPropertiesUtils.getOsVersion();
    }

    /** The peer, from its toJson text. */
    public DeviceCompatInfo(String json) {
        try {
            JSONObject deviceJson = new JSONObject(json);
            deviceType = deviceJson.optInt("deviceType", 0);
            androidVersion = deviceJson.optInt("androidVersion", 0);
            romVersion = deviceJson.optDouble("romVersion", 0);
            sessionId = deviceJson.optString("sessionId", "");
            setupWizardComplete = deviceJson.optBoolean("isSetupWizardComplete", true);
        } catch (JSONException e) {
            Logger.error(TAG, "get deviceCompatInfo exception", e);
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", deviceType);
            json.put("androidVersion", androidVersion);
            json.put("romVersion", romVersion);
            json.put("sessionId", sessionId);
            json.put("isSetupWizardComplete", setupWizardComplete);
        } catch (JSONException e) {
            Logger.error(TAG, "toJson JsonException", e);
        }
        return json.toString();
    }
}
