package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** A SerializeArray held in a Java list. */
public class JavaSerializeArray implements SerializeArray {
    private final List<Object> mList = new ArrayList<>();

    public JavaSerializeArray() {
    }

    public JavaSerializeArray(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mList.add(SerializeHelper.fromJSON(jsonArray.get(i)));
        }
    }

    @Override
    public int length() {
        return mList.size();
    }

    @Override
    public Object opt(int index) {
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    @Override
    public String getString(int index) throws SerializeException {
        Object value = opt(index);
        if (value == null) {
            throw new SerializeException("JavaSerializeArray[" + index + "] not found");
        }
        return String.valueOf(value);
    }

    @Override
    public SerializeArray put(Object value) {
        mList.add(value);
        return this;
    }

    @Override
    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (Object value : mList) {
            jsonArray.put(SerializeHelper.toJSON(value));
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
