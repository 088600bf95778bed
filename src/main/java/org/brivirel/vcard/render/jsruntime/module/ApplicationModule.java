package org.brivirel.vcard.render.jsruntime.module;

import android.app.Activity;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.json.JSONObject;

/**
 * system.app of a card: getInfo answers the card's manifest facts (packageName, name,
 * versionName, versionCode); exit finishes the activity the card is shown in, as the platform's
 * ApplicationModule does.
 */
public class ApplicationModule extends ModuleExtension {
    private RootView rootView;
    private AppInfoParser model;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.rootView = rootView;
        this.model = model;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if ("getInfo".equals(request.getAction())) {
            JSONObject info = new JSONObject();
            info.put("packageName", model.getPackage());
            info.put("name", model.getName());
            info.put("versionName", model.getVersionName());
            info.put("versionCode", model.getVersionCode());
            return new BridgeResponse(info);
        } else if ("exit".equals(request.getAction())) {
            Activity activity = rootView == null || rootView.getHybridManager() == null ? null
                    : rootView.getHybridManager().getActivity();
            if (activity != null) {
                activity.finish();
            }
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.NO_ACTION;
    }

    @Override
    public String getName() {
        return "system.app";
    }
}
