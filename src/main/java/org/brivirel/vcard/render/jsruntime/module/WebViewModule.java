/*
 * Implements the "system.webview" module, which supports a single action, loadUrl. That action
 * reads the url and allowthirdpartycookies parameters, builds a PageRequest for the current app's
 * package, and hands it to PageRouter using the page manager received in attach. attach must
 * therefore run before invoke.
 */
package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.PageRequest;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.common.utils.PageRouter;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.ResultCallback;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.jsruntime.serialize.JsException;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;

public class WebViewModule extends ModuleExtension {
    private PageManager pageManager;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        // Only the page manager is kept, because loadUrl needs nothing else from the environment.
        this.pageManager = pageManager;
    }

    @Override
    public BridgeResponse invoke(RequestContext requestContext) throws Exception {
        String action = requestContext.getAction();
        JsParams params = requestContext.getParams();
        // Any action other than "loadUrl" returns NO_ACTION.
        return "loadUrl".equals(action) ? this.loadUrl(params) : BridgeResponse.NO_ACTION;
    }

    private BridgeResponse loadUrl(JsParams params) throws ResultCallback, JsException {
        String url = params.getString("url");
        Boolean allowthirdpartycookies = params.getBoolean("allowthirdpartycookies");
        PageRequest request = (new PageRequest.Builder()).packageName(this.pageManager.getAppInfo().getPackage()).uri(url).allowThirdPartyCookies(allowthirdpartycookies).build();
        PageRouter.navigate(this.pageManager, request);
        // SUCCESS is returned once navigate returns. Exceptions from reading parameters or
        // navigating propagate to the caller.
        return BridgeResponse.SUCCESS;
    }

    @Override
    public String getName() {
        return "system.webview";
    }
}
