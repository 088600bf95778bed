package com.vivo.pointsdk.net.http;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON answer into a bean. A parser overrides parse, or parseBean when it reads
 * the answer with Gson.
 */
public abstract class JsonParser<T> {

    public T parse(JSONObject jsonObject) throws JSONException {
        return parseBean(jsonObject);
    }

    public T parseBean(JSONObject jsonObject) throws JsonSyntaxException {
        throw new JsonSyntaxException("no parser for " + getClass().getName());
    }
}
