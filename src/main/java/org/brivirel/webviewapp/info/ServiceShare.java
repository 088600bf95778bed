/*
 * Collects five share keys from a nested "params" object into a string map, storing "" for any key
 * that is missing.
 */
package org.brivirel.webviewapp.info;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceShare {

    private Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public String getParam(String param) {
        return params.get(param);
    }

    public static ServiceShare parseServiceShare(JSONObject jsonObj) {
        ServiceShare serviceShare = new ServiceShare();
        // A null input and a failed parse both return a ServiceShare with an empty map, never
        // null.
        if (jsonObj != null) {
            try {
                // getJSONObject throws when "params" is missing or is not an object. It throws
                // before any put runs, so the map stays empty and the exception is only logged.
                JSONObject pramsObjJson = jsonObj.getJSONObject("params");
                serviceShare.params.put("package", pramsObjJson.optString("package"));
                serviceShare.params.put("appSign", pramsObjJson.optString("appSign"));
                serviceShare.params.put("wxKey", pramsObjJson.optString("wxKey"));
                serviceShare.params.put("qqKey", pramsObjJson.optString("qqKey"));
                serviceShare.params.put("sinaKey", pramsObjJson.optString("sinaKey"));
            } catch (JSONException e) {
                Log.e("WebAppServiceShare", "param not valid", e);
                e.printStackTrace();
            }

        } else {
            Log.d("WebAppServiceShare", "no WebAppServiceShare");
        }
        return serviceShare;
    }
}
