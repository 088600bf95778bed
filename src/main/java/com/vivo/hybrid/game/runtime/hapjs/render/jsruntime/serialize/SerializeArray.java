package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

import org.json.JSONArray;

/** An ordered list passed between the script and the features. */
public interface SerializeArray {
    int length();

    Object opt(int index);

    String getString(int index) throws SerializeException;

    SerializeArray put(Object value);

    JSONArray toJSONArray();
}
