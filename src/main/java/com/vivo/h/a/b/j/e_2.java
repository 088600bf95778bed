package com.vivo.h.a.b.j;

import com.vivo.h.a.aa;

import org.json.JSONObject;

/**
 * Receives the report of a call made with v.a(y, e_2, boolean, boolean): the response and its
 * timing report (requests_info, one entry per request sent).
 */
public interface e_2 {
    void a(aa response, JSONObject report) throws Exception;
}
