/*
 * Holds a certify response read from JSON: code, msg, bizId and certifyId. fromJson returns null
 * for null input. Missing keys fall back to JSONObject's opt defaults, 0 for code and "" for the
 * strings. msg is stored but has no getter.
 */
package org.brivirel.features.adapter.biometriverify.model;

import org.json.JSONObject;

public class CertifyResult {
    private String bizId;
    private String certifyId;
    private int code;
    private String msg;

    public int getCode() {
        return this.code;
    }

    public String getBizId() {
        return this.bizId;
    }

    public String getCertifyId() {
        return this.certifyId;
    }

    public static CertifyResult fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CertifyResult certifyResult = new CertifyResult();
        certifyResult.code = json.optInt("code");
        certifyResult.msg = json.optString("msg");
        certifyResult.bizId = json.optString("bizId");
        certifyResult.certifyId = json.optString("certifyId");
        return certifyResult;
    }
}
