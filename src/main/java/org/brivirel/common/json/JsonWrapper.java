package org.brivirel.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read from text, whose entries can be set (put) and which writes back as text (toString). */
public class JsonWrapper extends JSONObject {

    public JsonWrapper(String json) throws JSONException {
        super(json);
    }
}
