package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.PageRequest;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.common.utils.PageRouter;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.json.JSONObject;

/**
 * system.router of a card, on its page stack: push {uri} opens a page of the card (a web address
 * in the browser) as WebViewModule does, replace puts it in the current page's place, back leaves
 * the current page, clear drops the pages under it; getLength and getState {index, name, path}
 * read the stack.
 */
public class RouterModule extends ModuleExtension {
    private PageManager pageManager;

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.pageManager = pageManager;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("push".equals(action) || "replace".equals(action)) {
            JSONObject params = request.getJsonParams();
            String uri = params == null ? null : params.optString("uri");
            Page current = pageManager.getCurrPage();
            PageRouter.navigate(pageManager, new PageRequest.Builder()
                    .packageName(pageManager.getAppInfo().getPackage()).uri(uri).build());
            Page opened = pageManager.getCurrPage();
            if ("replace".equals(action) && current != null && opened != current) {
                // the page opened over the current one takes its place
                pageManager.back();
                pageManager.replace(opened);
            }
            return BridgeResponse.SUCCESS;
        } else if ("back".equals(action)) {
            return new BridgeResponse(BridgeResponse.CODE_SUCCESS, pageManager.back());
        } else if ("clear".equals(action)) {
            pageManager.clearHistory();
            return BridgeResponse.SUCCESS;
        } else if ("getLength".equals(action)) {
            return new BridgeResponse(BridgeResponse.CODE_SUCCESS, pageManager.getPageCount());
        } else if ("getState".equals(action)) {
            Page page = pageManager.getCurrPage();
            JSONObject state = new JSONObject();
            state.put("index", pageManager.getCurrIndex());
            state.put("name", page == null ? null : page.getName());
            state.put("path", page == null ? null : page.getPath());
            return new BridgeResponse(state);
        }
        return BridgeResponse.NO_ACTION;
    }

    @Override
    public String getName() {
        return "system.router";
    }
}
