package com.vivo.h.a.b.f;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses the answers of the http dns services. An empty answer gives null.
 */
public class HybridMessage implements Dispatcher {

    /**
     * {"host":"a.com","ips":["1.2.3.4"],"ttl":60}
     */
    @Override
    public HttpDnsResult parseAliResponse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject json = new JSONObject(response);
        return new HttpDnsResult(json.optString("host"), toArray(json.optJSONArray("ips")), json.optLong("ttl"));
    }

    /**
     * {"msg":"ok","data":{"a.com":{"ip":["1.2.3.4"],"ttl":60}}}; the first host in data is taken.
     */
    @Override
    public HttpDnsResult parseBaiduResponse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject data = new JSONObject(response).optJSONObject("data");
        if (data == null) {
            return null;
        }
        Iterator<String> hosts = data.keys();
        if (!hosts.hasNext()) {
            return null;
        }
        String host = hosts.next();
        JSONObject item = data.getJSONObject(host);
        return new HttpDnsResult(host, toArray(item.optJSONArray("ip")), item.optLong("ttl"));
    }

    /**
     * "1.2.3.4;5.6.7.8,60": addresses separated by ';', then ',' and the ttl.
     */
    @Override
    public HttpDnsResult parseTencentResponse(String host, String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        String[] parts = response.trim().split(",");
        List<String> ips = new ArrayList<>();
        for (String ip : parts[0].split(";")) {
            if (!TextUtils.isEmpty(ip) && !"0".equals(ip)) {
                ips.add(ip.trim());
            }
        }
        long ttl = 0;
        if (parts.length > 1) {
            try {
                ttl = Long.parseLong(parts[1].trim());
            } catch (NumberFormatException e) {
                ttl = 0;
            }
        }
        return new HttpDnsResult(host, ips.toArray(new String[0]), ttl);
    }

    /**
     * {"host":"a.com","ips":["1.2.3.4"],"ttl":60}, as the /index query answers.
     */
    @Override
    public HttpDnsResult parseInternalResponse(String response) throws JSONException {
        return parseAliResponse(response);
    }

    private static String[] toArray(JSONArray array) throws JSONException {
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.getString(i);
        }
        return out;
    }
}
