/*
 * Holds the fields of a sign token that arrives as URL-encoded Base64 text of a JSON object. parse
 * undoes the URL and Base64 layers, confirms the text is a JSON object and hands it to fromJson.
 * fromJson copies five token fields and three check-state values into a new object. Missing keys
 * become empty strings or false through optString and optBoolean, and both factory methods return
 * null on the failures they catch instead of throwing.
 */
package com.vivo.hybrid.game.sign;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.vivo.logging.LogUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包SignToken数据实体
 */
public class SignToken {
    /**
     * Token fields default to empty strings; fromJson fills them with optString, which also gives
     * an empty string for a missing key.
     */
    private String sign = "";
    private String sourceId = "";
    private String verifyCode = "";
    private String version = "";
    private String timestamp = "";
    private String json = "";

    /**
     * Check state read from the token JSON; both flags default to false.
     */
    private boolean hasBeenChecked = false;
    private boolean checkPass = false;
    private String checkSourceId = "";


    /**
     * Returns null for null or empty input, and when URL decoding, Base64 decoding or JSON parsing
     * fails. The decoded Base64 bytes are read as UTF-8.
     */
    public static SignToken parse(String signTokenParam) {
        SignToken signToken = null;
        if (!TextUtils.isEmpty(signTokenParam)) {
            try {
                String decodeUrl = URLDecoder.decode(signTokenParam);
                String json = new String(Base64.decode(decodeUrl, Base64.DEFAULT), StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(json);
                // Parsing and re-serialising confirms the text is a JSON object and normalises it,
                // and this normalised text is what fromJson stores.
                json = jsonObject.toString();
                signToken = fromJson(json);
            } catch (JSONException | IllegalArgumentException e) {
                LogUtils.logInfo("GameSignToken", e.getMessage());
            }
        }
        return signToken;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setJson(String json) {
        this.json = json;
    }


    public void setHasBeenChecked(boolean hasBeenChecked) {
        this.hasBeenChecked = hasBeenChecked;
    }

    public void setCheckPass(boolean checkPass) {
        this.checkPass = checkPass;
    }

    public void setCheckSourceId(String checkSourceId) {
        this.checkSourceId = checkSourceId;
    }

    /**
     * The object is created inside the try, so on any exception the catch resets it and null is
     * returned. A valid object with missing keys still yields a token whose fields are empty or
     * false.
     */
    public static SignToken fromJson(String json) {
        SignToken signToken = null;
        try {
            signToken = new SignToken();
            JSONObject jsonObject = new JSONObject(json);
            signToken.setJson(json);
            signToken.setSign(jsonObject.optString("sign"));
            signToken.setSourceId(jsonObject.optString("sourceId"));
            signToken.setTimestamp(jsonObject.optString("timestamp"));
            signToken.setVerifyCode(jsonObject.optString("verifyCode"));
            signToken.setVersion(jsonObject.optString("version"));
            // The check values come from keys named KEY_IS_CHECK_PASS, KEY_HAS_BEEN_CHECKED and
            // KEY_CHECK_SOURCE_ID; optBoolean gives false when a key is absent.
            signToken.setCheckPass(jsonObject.optBoolean("KEY_IS_CHECK_PASS"));
            signToken.setHasBeenChecked(jsonObject.optBoolean("KEY_HAS_BEEN_CHECKED"));
            signToken.setCheckSourceId(jsonObject.optString("KEY_CHECK_SOURCE_ID"));
        } catch (Exception e) {
            Log.e("GameSignToken", "Fail from Json to SignToken", e);
            signToken = null;
        }
        return signToken;
    }
}
