/*
 * Describes one device's identity and capabilities. It is built either from the local device
 * through the Context constructor or from a JSON string through the String constructor. toJson
 * writes exactly the ten keys the JSON constructor reads, so a round trip keeps every field.
 * DataTransferManager.checkEasyTransfer reads allowTransfer from the local instance and
 * isSetupWizardComplete from the other device's instance.
 */
package com.vivo.hybrid.game.huchuan.bean;

import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCompatInfo {
    public int deviceType;
    public int androidVersion;
    public double romVersion;
    public String imei = "";
    public String oaid = "";
    public String vaid = "";
    public String sessionId = "";
    /**
     * The Context constructor never sets this flag or allowTransfer, so a locally built instance
     * reports true for both unless a caller assigns them.
     */
    public boolean isSetupWizardComplete = true;
    public String openId = "";
    public boolean allowTransfer = true;

    /**
     * With a null context, only deviceType, androidVersion and romVersion are filled, and the ID
     * strings stay "". sessionId is never set by this constructor.
     */
    public DeviceCompatInfo(Context context) {
        deviceType = DeviceInfo.getDeviceKind();
        androidVersion = android.os.Build.VERSION.SDK_INT;
        romVersion = SystemPropertiesUtils.getOsVersion();
        if (context != null) {
            oaid = DeviceInfo.getOaid(context);
            vaid = DeviceInfo.getVaid(context);
            // The IMEI is read only on Android 9 (P) or lower. On later versions imei stays "".
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                imei = DeviceInfo.getImei(context);
            }
            openId = GameAccountManager.getOpenId(context);
        }
    }

    /**
     * Missing keys take the listed defaults. If the text cannot be parsed at all, the exception is
     * caught and every field keeps its initializer: numbers 0, strings "", and both flags true.
     */
    public DeviceCompatInfo(String json) {
        try {
            JSONObject deviceJson = new JSONObject(json);
            deviceType = deviceJson.optInt("deviceType", 0);
            androidVersion = deviceJson.optInt("androidVersion", 0);
            romVersion = deviceJson.optDouble("romVersion", 0);
            sessionId = deviceJson.optString("sessionId", "");
            isSetupWizardComplete = deviceJson.optBoolean("isSetupWizardComplete", true);
            oaid = deviceJson.optString("oaid", "");
            vaid = deviceJson.optString("vaid", "");
            imei = deviceJson.optString("imei", "");
            openId = deviceJson.optString("openId", "");
            allowTransfer = deviceJson.optBoolean("allowTransfer", true);
        } catch (Exception e) {
            LogUtils.logError("DeviceCompatInfo", "get deviceCompatInfo exception", e);
        }
    }

    /**
     * The key names must match those read by the JSON constructor, or values are lost on the
     * receiving side.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", deviceType);
            json.put("androidVersion", androidVersion);
            json.put("romVersion", romVersion);
            json.put("sessionId", sessionId);
            json.put("isSetupWizardComplete", isSetupWizardComplete);
            json.put("oaid", oaid);
            json.put("vaid", vaid);
            json.put("imei", imei);
            json.put("openId", openId);
            json.put("allowTransfer", allowTransfer);
        } catch (JSONException e) {
            LogUtils.logError("DeviceCompatInfo", "toJson JsonException", e);
        }
        return json.toString();
    }
}
