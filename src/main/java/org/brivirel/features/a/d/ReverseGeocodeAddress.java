package org.brivirel.features.a.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A reverse geocode result: address, street, district, city, province, country and, when asked
 * for, the points of interest around (poiList); toJson() is its JSON.
 */
public class ReverseGeocodeAddress {
    public String address;
    public String street;
    public String district;
    public String city;
    public String province;
    public String country;
    public List<GeocodePoi> poiList;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("address", address);
        jsonObject.put("street", street);
        jsonObject.put("district", district);
        jsonObject.put("city", city);
        jsonObject.put("province", province);
        jsonObject.put("country", country);
        if (poiList != null) {
            JSONArray pois = new JSONArray();
            for (GeocodePoi poi : poiList) {
                pois.put(poi.toJson());
            }
            jsonObject.put("pois", pois);
        }
        return jsonObject;
    }
}
