package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;

/**
 * system.resident of a card: start and stop the card's resident mode, kept by its host's
 * ResidentManager.
 */
public class ResidentModule extends ModuleExtension {
    private RootView rootView;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.rootView = rootView;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if (!"start".equals(action) && !"stop".equals(action)) {
            return BridgeResponse.NO_ACTION;
        }
        if (rootView == null || rootView.getHybridManager() == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the card has no host");
        }
        rootView.getHybridManager().getResidentManager().setResident("start".equals(action));
        return BridgeResponse.SUCCESS;
    }

    @Override
    public String getName() {
        return "system.resident";
    }
}
