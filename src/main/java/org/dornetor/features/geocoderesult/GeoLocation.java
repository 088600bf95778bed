/*
 * Holds the coordinates found by forward geocoding and writes them into a JSON object under the
 * keys latitude and longitude.
 */
package org.dornetor.features.geocoderesult;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation {
    public double latitude;
    public double longitude;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        return jsonObject;
    }
}
