package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

import java.util.Set;

import org.json.JSONObject;

/** A keyed object passed between the script and the features. */
public interface SerializeObject {
    Object opt(String key);

    String getString(String key) throws SerializeException;

    String optString(String key);

    String optString(String key, String defaultValue);

    long optLong(String key);

    boolean optBoolean(String key);

    SerializeObject optSerializeObject(String key);

    SerializeObject put(String key, Object value);

    Set<String> keySet();

    JSONObject toJSONObject();
}
