package org.brivirel.features.a.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A reverse geocode result: address (a), street (b), district (c), city (d), province (e),
 * country (f) and, when asked for, the points of interest around (g); a() is its JSON.
 */
public class c_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public List<b_2> g;

    public JSONObject a() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("address", a);
        jsonObject.put("street", b);
        jsonObject.put("district", c);
        jsonObject.put("city", d);
        jsonObject.put("province", e);
        jsonObject.put("country", f);
        if (g != null) {
            JSONArray pois = new JSONArray();
            for (b_2 poi : g) {
                pois.put(poi.a());
            }
            jsonObject.put("pois", pois);
        }
        return jsonObject;
    }
}
