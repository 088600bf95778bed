package org.brivirel.features.a.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of a reverse geocode result: uid, name, latitude, longitude, address, city
 * and phone number; toJson() is its JSON.
 */
public class GeocodePoi {
    public String uid;
    public String name;
    public double latitude;
    public double longitude;
    public String address;
    public String city;
    public String phoneNum;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("name", name);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("address", address);
        jsonObject.put("city", city);
        jsonObject.put("phoneNum", phoneNum);
        return jsonObject;
    }
}
