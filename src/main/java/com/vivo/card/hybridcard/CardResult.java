package com.vivo.card.hybridcard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a card service's answer: a code (0 success) with a message, or the data of a
 * success. In JSON: {"code": c, "message": m} or {"code": 0, "data": {...}}.
 */
public class CardResult {
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";

    private final int code;
    private final String message;
    private final JSONObject data;

    public CardResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.data = null;
    }

    public CardResult(JSONObject data) {
        this.code = 0;
        this.message = null;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The data of a success, or the message when there is none. */
    public Object getData() {
        return data != null ? data : message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CODE, code);
            json.put(KEY_MESSAGE, message);
            json.put(KEY_DATA, data);
        } catch (JSONException e) {
            // only a non-finite number is refused, and none is put here
        }
        return json;
    }

    /** The result a body holds, or null when it is no result. */
    public static CardResult fromJson(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject(KEY_DATA);
            if (data != null) {
                return new CardResult(data);
            }
            return new CardResult(json.getInt(KEY_CODE), json.optString(KEY_MESSAGE));
        } catch (JSONException e) {
            return null;
        }
    }
}
