/*
 * Parses one incoming bridge message into its function name, params object, message type and
 * callback id, and exposes only the callback id and params. The __msg_type and __callback_id keys
 * match the ones JsBridgeEnvelope writes, so a reply can carry the same callback id back.
 */
package com.vivo.mobilead.model;

import com.vivo.ic.webview.JsonParserUtil;

import org.json.JSONObject;

public class JsRequest {
    private String func;
    private JSONObject params;
    private String callbackId;
    private String msgType;

    public JsRequest(JSONObject jsonObject) {
        this.func = JsonParserUtil.getString("func", jsonObject);
        this.params = JsonParserUtil.getObject("params", jsonObject);
        this.msgType = JsonParserUtil.getString("__msg_type", jsonObject);
        this.callbackId = JsonParserUtil.getString("__callback_id", jsonObject);
    }

    public String getCallbackId() {
        return callbackId;
    }

    public JSONObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "JavaScriptMessage{" +
                "func='" + func + '\'' +
                ", params=" + params +
                ", callbackId='" + callbackId + '\'' +
                ", msgType='" + msgType + '\'' +
                '}';
    }
}
