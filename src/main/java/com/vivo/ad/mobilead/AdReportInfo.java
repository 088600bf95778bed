/*
 * Holds one ad report's source, status, code and reason and serializes them into a JSONObject
 * under those four keys.
 */
package com.vivo.ad.mobilead;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReportInfo {

    private String source;
    private String status;
    /**
     * code and reason default to empty strings, but source and status stay null until set, and a
     * null put leaves that key out of the JSON.
     */
    private String code = "";
    private String reason = "";

    public void setCode(String code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", source);
            jsonObject.put("status", status);
            jsonObject.put("code", code);
            jsonObject.put("reason", reason);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }
        // Reached only if building the object threw, so callers must handle a null result.
        return null;
    }
}
