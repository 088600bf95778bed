/*
 * Stores the latest exception string passed in as a one-field JSON object; each synchronous
 * recordException call replaces the previous one.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class JsExceptionFaqData implements ResultCallback {
    String jsonStr = "";

    public void recordException(String mex) {
        JSONObject myData = new JSONObject();
        try {
            myData.put("ex_str", mex);
            jsonStr = myData.toString();
        } catch (Exception e) {
            LogUtils.logError("JsExceptionFaqDataBean", "getJSONStr failed!", e);
        }
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
