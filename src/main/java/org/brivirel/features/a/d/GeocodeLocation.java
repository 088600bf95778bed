package org.brivirel.features.a.d;

import org.json.JSONException;
import org.json.JSONObject;

/** A geocode result: the latitude and longitude of an address; toJson() is its JSON. */
public class GeocodeLocation {
    public double latitude;
    public double longitude;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        return jsonObject;
    }
}
