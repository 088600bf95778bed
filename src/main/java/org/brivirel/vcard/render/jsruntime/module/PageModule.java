package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;

/**
 * system.page of a card: finishPage closes the card's current page, back to the one under it
 * (false when it is the only page).
 */
public class PageModule extends ModuleExtension {
    private PageManager pageManager;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.pageManager = pageManager;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if ("finishPage".equals(request.getAction())) {
            return new BridgeResponse(BridgeResponse.CODE_SUCCESS, pageManager.back());
        }
        return BridgeResponse.NO_ACTION;
    }

    @Override
    public String getName() {
        return "system.page";
    }
}
