package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.fetch of a card: fetch {url, method, header, data, responseType} is the web-view Fetch
 * feature's request; its answer {statusCode, header, data} comes to the card as {code, headers,
 * data}.
 */
public class Fetch extends HandOnFeature {

    public Fetch() {
        super(new org.brivirel.webviewfeature.network.Fetch());
    }

    @Override
    public String getName() {
        return "system.fetch";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "request";
    }

    @Override
    protected boolean answersLater(String action) {
        // request returns the task's id at once and answers through the callback
        return true;
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        if (params != null) {
            params.put("dataType", "json".equals(params.optString("responseType")) ? "json" : "text");
        }
        return params;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (!(response.getContent() instanceof JSONObject) || response.getCode() != Response2.CODE_SUCCESS) {
            return super.toCardResponse(request, response);
        }
        JSONObject answer = (JSONObject) response.getContent();
        JSONObject result = new JSONObject();
        result.put("code", answer.optInt("statusCode"));
        result.put("headers", answer.opt("header"));
        result.put("data", answer.opt("data"));
        return new BridgeResponse(result);
    }
}
