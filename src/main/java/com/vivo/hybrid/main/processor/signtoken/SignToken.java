/*
 * Holds the fields of a sign token carried in a URL scheme, together with the result of checking
 * it. parse turns the raw URL value into an instance: it URL-decodes the value, Base64-decodes it
 * to UTF-8 text, parses the JSON and then hands off to fromJson. toJson and fromJson use the same
 * keys for the token fields and the check state, so an instance can travel as a JSON string and
 * come back intact. Every string field starts as "", and a missing JSON key also reads back as "",
 * so callers test for emptiness rather than null.
 */
package com.vivo.hybrid.main.processor.signtoken;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.vivo.hybrid.log.Logger;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈url scheme中的mSignToken 字符串
 */
public class SignToken {

    private String sign = "";

    private String sourceId = "";

    private String verifyCode = "";

    private String version = "";

    private String timestamp = "";

    /**
     * 原始的json字符串
     */
    private String rawJson = "";

    /**
     * The check state defaults to unchecked and not passed; it is serialized with the token, so it
     * survives a toJson/fromJson round trip.
     */
    private boolean hasBeenChecked = false;
    private boolean checkPassed = false;

    private String checkSourceId = "";

    /**
     * 解析url原始数据，生成SignToken
     *
     * @return 如果解析失败，返回null;
     */
    public static SignToken parse(String signToken) {
        // Null or empty input returns null without any decoding.
        if (TextUtils.isEmpty(signToken)) {
            return null;
        }
        try {
            // The one-argument URLDecoder.decode uses the platform default charset and throws
            // IllegalArgumentException on a malformed % escape; the catch below turns that into
            // null.
            final String decodeUrl = URLDecoder.decode(signToken);
            // Base64.decode throws IllegalArgumentException for bad input, and the same catch
            // handles it.
            final String jsonString = new String(Base64.decode(decodeUrl, Base64.DEFAULT), StandardCharsets.UTF_8);
            final JSONObject json = new JSONObject(jsonString);
            // Because the text is parsed and then written out again, rawJson holds the
            // JSONObject's own serialization rather than the exact decoded text.
            return SignToken.fromJson(json.toString());
        } catch (JSONException | IllegalArgumentException e) {
            Logger.debug( "SignToken", e.getMessage());
        }
        return null;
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

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public boolean isHasBeenChecked() {
        return hasBeenChecked;
    }

    public void setHasBeenChecked(boolean b) {
        hasBeenChecked = b;
    }

    public boolean isCheckPassed() {
        return checkPassed;
    }

    public void setCheckPassed(boolean b) {
        checkPassed = b;
    }

    public String getCheckSourceId() {
        return checkSourceId;
    }

    public void setCheckSourceId(String sourceId) {
        checkSourceId = sourceId;
    }

    /**
     * The token keys and the check-state keys must be the same in toJson and fromJson, or a round
     * trip loses fields.
     */
    private static final String KEY_SIGN = "sign";
    private static final String KEY_SOURCE_ID = "sourceId";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_VERITY_CODE = "verifyCode";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CHECK_RESULT = "KEY_IS_CHECK_PASS";
    private static final String KEY_CHECK_SOURCEID = "KEY_CHECK_SOURCE_ID";
    private static final String KEY_HAS_BEEN_CHECKED = "KEY_HAS_BEEN_CHECKED";

    /**
     * 将SignToken转换为json
     * @return JSONObject
     */
    public JSONObject toJson() {
        // Any exception while putting values makes the method return null instead of a partial
        // object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SIGN, sign);
            jsonObject.put(KEY_SOURCE_ID, sourceId);
            jsonObject.put(KEY_TIMESTAMP, timestamp);
            jsonObject.put(KEY_VERITY_CODE, verifyCode);
            jsonObject.put(KEY_VERSION, version);
            jsonObject.put(KEY_CHECK_SOURCEID, checkSourceId);
            jsonObject.put(KEY_HAS_BEEN_CHECKED, hasBeenChecked);
            jsonObject.put(KEY_CHECK_RESULT, checkPassed);
        } catch (Exception e) {
            Log.e("SignToken", "Fail from SignToken to Json", e);
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 将json转换为SignToken
     * @return SignToken
     */
    public static SignToken fromJson(String tokenJson) {
        // optString and optBoolean never throw for absent keys: a missing string reads as "" and a
        // missing boolean as false, and a numeric timestamp such as 12345 reads back as "12345".
        SignToken signToken;
        try {
            signToken = new SignToken();
            JSONObject jsonObject = new JSONObject(tokenJson);
            signToken.setRawJson(tokenJson);
            signToken.setSign(jsonObject.optString(KEY_SIGN));
            signToken.setSourceId(jsonObject.optString(KEY_SOURCE_ID));
            signToken.setTimestamp(jsonObject.optString(KEY_TIMESTAMP));
            signToken.setVerifyCode(jsonObject.optString(KEY_VERITY_CODE));
            signToken.setVersion(jsonObject.optString(KEY_VERSION));
            signToken.setCheckPassed(jsonObject.optBoolean(KEY_CHECK_RESULT));
            signToken.setHasBeenChecked(jsonObject.optBoolean(KEY_HAS_BEEN_CHECKED));
            signToken.setCheckSourceId(jsonObject.optString(KEY_CHECK_SOURCEID));
        } catch (Exception e) {
            Log.e("SignToken", "Fail from Json to SignToken", e);
            signToken = null;
        }
        return signToken;
    }
}
