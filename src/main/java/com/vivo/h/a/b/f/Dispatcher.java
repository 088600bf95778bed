package com.vivo.h.a.b.f;

import org.json.JSONException;

/**
 * Turns each http dns service's answer into a result.
 */
public interface Dispatcher {
    HttpDnsResult parseAliResponse(String response) throws JSONException;

    HttpDnsResult parseBaiduResponse(String response) throws JSONException;

    HttpDnsResult parseTencentResponse(String host, String response) throws JSONException;

    HttpDnsResult parseInternalResponse(String response) throws JSONException;
}
