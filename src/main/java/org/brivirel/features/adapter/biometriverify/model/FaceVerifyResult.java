/*
 * Holds a face-verify response read from JSON: pass flag, code, sub code, msg and picture URL.
 * fromJson returns null for null input. Missing keys give false, 0 or "" through JSONObject's opt
 * defaults. msg is stored but has no getter.
 */
package org.brivirel.features.adapter.biometriverify.model;

import org.json.JSONObject;

public class FaceVerifyResult {
    private int code;
    private String msg;
    private String pictureUrl;
    private boolean result;
    private int subCode;

    public boolean getResult() {
        return this.result;
    }

    public int getSubCode() {
        return this.subCode;
    }

    public int getCode() {
        return this.code;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public static FaceVerifyResult fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FaceVerifyResult faceVerifyResult = new FaceVerifyResult();
        faceVerifyResult.result = json.optBoolean("result");
        faceVerifyResult.code = json.optInt("code");
        faceVerifyResult.msg = json.optString("msg");
        faceVerifyResult.subCode = json.optInt("subCode");
        faceVerifyResult.pictureUrl = json.optString("pictureUrl");
        return faceVerifyResult;
    }
}
