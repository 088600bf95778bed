package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.record of a card: start records the microphone until stop (the web-view Record
 * feature's startRecord and stopRecord); start then answers the recording's uri.
 */
public class Record extends HandOnFeature {

    public Record() {
        super(new org.brivirel.webviewfeature.media.record.Record());
    }

    @Override
    public String getName() {
        return "system.record";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "start".equals(request.getAction()) ? "startRecord" : "stopRecord";
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if ("start".equals(request.getAction()) && response.getContent() instanceof JSONObject) {
            JSONObject result = new JSONObject();
            result.put("uri", ((JSONObject) response.getContent()).optString("tempFilePath"));
            return new BridgeResponse(response.getCode(), result);
        }
        return super.toCardResponse(request, response);
    }
}
