package com.vivo.ad.mobilead;

import org.json.JSONObject;

/**
 * The source, code, status and reason of a report, sent as one JSON object.
 */
public class ReportInfoHolder {

    private String source;
    private String code;
    private String status;
    private String reason;

    public void setSource(String source) {
        this.source = source;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("code", code);
            json.put("status", status);
            json.put("reason", reason);
        } catch (Exception ignored) {
        }
        return json;
    }
}
