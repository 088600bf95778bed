package com.vivo.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pass-through (transmission) message: a payload handed to the app without a notification.
 */
public class UnvarnishedMessage {
    private long msgId;
    private String message;

    public UnvarnishedMessage(long msgId, String message) {
        this.msgId = msgId;
        this.message = message;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    public String unpackToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("message", message);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
