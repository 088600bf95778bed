/*
 * Holds per-session state (id, open time, last error message and error count) that can be written
 * to a JSON string and restored from one. toJson and fromJson use the same keys, so a string
 * produced by one is read back by the other.
 */
package com.vivo.hybrid.game.jsruntime.faq.session;

import org.json.JSONObject;

public class SessionFaqData {
    private String sessionId;
    private long openTime;
    private String errMsg;
    private int errCount = 0;

    public SessionFaqData() {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrCount() {
        return errCount;
    }

    public void incrementErrCount() {
        errCount++;
    }

    public String toJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("sessionID", sessionId);
            data.put("openTime", openTime);
            data.put("errMsg", errMsg);
            data.put("errCount", errCount);
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string signals that serialization failed.
        return "";
    }

    public boolean fromJson(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            // Missing keys fall back to the opt defaults: an empty string for text and 0 for
            // numbers. A null sessionId or errMsg written by toJson has no key, since
            // JSONObject.put drops null values, so it is restored as an empty string.
            sessionId = data.optString("sessionID");
            openTime = data.optLong("openTime");
            errMsg = data.optString("errMsg");
            errCount = data.optInt("errCount");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false when the text cannot be parsed; parsing fails before any field is
        // assigned, so the old values stay.
        return false;
    }
}
