package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.json.JSONObject;

/**
 * system.page of a card: finishPage closes the page the script names by pageId (the current one
 * when it names none), which is done by going back from it; a page under others is not closed.
 */
public class PageModule extends ModuleExtension {
    private PageManager pageManager;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.pageManager = pageManager;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if (!"finishPage".equals(request.getAction())) {
            return BridgeResponse.NO_ACTION;
        }
        JSONObject params = request.getJsonParams();
        Page current = pageManager.getCurrPage();
        int pageId = current == null ? -1
                : params == null ? current.pageId : params.optInt("pageId", current.pageId);
        if (current == null || pageId != current.pageId) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                    "only the current page can be finished");
        }
        return pageManager.back() ? BridgeResponse.SUCCESS
                : new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the card's only page");
    }

    @Override
    public String getName() {
        return "system.page";
    }
}
