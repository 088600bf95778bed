package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.json.JSONObject;

/**
 * system.app of a card: getInfo tells the card package's name, package and versions from its
 * manifest; exit ends the card, whose script stops (the host it is shown in stays).
 */
public class ApplicationModule extends ModuleExtension {
    private RootView rootView;
    private AppInfoParser appInfo;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.rootView = rootView;
        this.appInfo = model;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("getInfo".equals(action)) {
            AppInfoParser info = appInfo != null ? appInfo : request.getAppInfo();
            JSONObject json = new JSONObject();
            json.put("name", info.getName());
            json.put("packageName", info.getPackage());
            json.put("versionName", info.getVersionName());
            json.put("versionCode", info.getVersionCode());
            return new BridgeResponse(json);
        } else if ("exit".equals(action)) {
            if (rootView == null) {
                return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the card is shown in no view");
            }
            rootView.destroy(false);
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.NO_ACTION;
    }

    @Override
    public String getName() {
        return "system.app";
    }
}
