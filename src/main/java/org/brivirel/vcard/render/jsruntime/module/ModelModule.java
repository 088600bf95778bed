package org.brivirel.vcard.render.jsruntime.module;

import java.util.Map;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.VDomChangeAction;
import org.brivirel.vcard.render.css.value.StyleValues;
import org.brivirel.vcard.render.vdom.VDocument;
import org.json.JSONObject;

/**
 * system.model of a card: an element of the shown page, by its ref, as the page's document keeps
 * it: getComputedAttr its attributes, getComputedStyle its styles (their normal state),
 * getComponent its ref and tag. getBoundingRect needs the element's view, which the renderer
 * stand-in does not draw, so it answers an error.
 */
public class ModelModule extends ModuleExtension {
    private RootView rootView;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.rootView = rootView;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        JSONObject params = request.getJsonParams();
        VDocument document = rootView == null ? null : rootView.getDocument();
        VDomChangeAction element = document == null || params == null ? null
                : document.getElement(params.optInt("ref", -1));
        if (element == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no such element");
        }
        JSONObject result = new JSONObject();
        if ("getComputedAttr".equals(action)) {
            for (Map.Entry<String, Object> attribute : element.attributes.entrySet()) {
                result.put(attribute.getKey(), attribute.getValue());
            }
        } else if ("getComputedStyle".equals(action)) {
            for (Map.Entry<String, StyleValues> style : element.styles.entrySet()) {
                result.put(style.getKey(), style.getValue().get("normal"));
            }
        } else if ("getComponent".equals(action)) {
            result.put("ref", element.ref);
            result.put("type", element.tagName);
        } else if ("getBoundingRect".equals(action)) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the element is not drawn");
        } else {
            return BridgeResponse.NO_ACTION;
        }
        return new BridgeResponse(result);
    }

    @Override
    public String getName() {
        return "system.model";
    }
}
