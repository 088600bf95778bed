package org.brivirel.features.a.d;

import org.json.JSONException;
import org.json.JSONObject;

/** A geocode result: the latitude (a) and longitude (b) of an address; a() is its JSON. */
public class a_2 {
    public double a;
    public double b;

    public JSONObject a() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", a);
        jsonObject.put("longitude", b);
        return jsonObject;
    }
}
