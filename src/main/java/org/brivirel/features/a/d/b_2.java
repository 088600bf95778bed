package org.brivirel.features.a.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of a reverse geocode result: uid (a), name (b), latitude (c), longitude
 * (d), address (e), city (f) and phone number (g); a() is its JSON.
 */
public class b_2 {
    public String a;
    public String b;
    public double c;
    public double d;
    public String e;
    public String f;
    public String g;

    public JSONObject a() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", a);
        jsonObject.put("name", b);
        jsonObject.put("latitude", c);
        jsonObject.put("longitude", d);
        jsonObject.put("address", e);
        jsonObject.put("city", f);
        jsonObject.put("phoneNum", g);
        return jsonObject;
    }
}
