package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.webviewfeature.prompt.WebPrompt;
import org.json.JSONObject;

/**
 * system.prompt of a card, shown over the card's host activity: showToast, showDialog,
 * showLoading and hideLoading are the platform's quick-app Prompt feature's (com.vivo.hybrid.Prompt); showContextMenu
 * {itemList, itemColor} is the web-view prompt's action sheet, its tapped item answered as index.
 */
public class Prompt extends HandOnFeature {
    private final WebPrompt sheet = new WebPrompt();

    public Prompt() {
        super(new com.vivo.hybrid.Prompt());
    }

    @Override
    public String getName() {
        return "system.prompt";
    }

    @Override
    protected org.brivirel.bridge.FeatureExtension getTarget(String action) {
        return "showContextMenu".equals(action) ? sheet : super.getTarget(action);
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        return "showContextMenu".equals(action) ? "showActionSheet" : action;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if ("showContextMenu".equals(request.getAction())
                && response.getContent() instanceof JSONObject) {
            JSONObject result = new JSONObject();
            result.put("index", ((JSONObject) response.getContent()).optInt("tapIndex"));
            return new BridgeResponse(response.getCode(), result);
        }
        return super.toCardResponse(request, response);
    }
}
