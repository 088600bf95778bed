package org.brivirel.vcard.render.jsruntime.module;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.common.utils.ModuleSpec;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.json.JSONObject;

/**
 * system.router of a card: push or replace opens the uri (a page of the card's package, with the
 * params as its query, or a web address in the browser); back leaves the current page for the one
 * under it; clear drops the pages under the current one; getLength and getState tell the count of
 * pages and the current one (index, name, path).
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
            return open(request.getJsonParams(),
                    "replace".equals(action) ? ModuleSpec.ACTION_REPLACE : 0);
        } else if ("back".equals(action)) {
            return pageManager.back() ? BridgeResponse.SUCCESS
                    : new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no page to go back to");
        } else if ("clear".equals(action)) {
            pageManager.clearHistory();
            return BridgeResponse.SUCCESS;
        } else if ("getLength".equals(action)) {
            return new BridgeResponse(Integer.valueOf(pageManager.getPageCount()));
        } else if ("getState".equals(action)) {
            Page page = pageManager.getCurrPage();
            if (page == null) {
                return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no page is shown");
            }
            JSONObject state = new JSONObject();
            state.put("index", pageManager.getCurrIndex());
            state.put("name", page.getName());
            state.put("path", page.getPath());
            return new BridgeResponse(state);
        }
        return BridgeResponse.NO_ACTION;
    }

    private BridgeResponse open(JSONObject params, int actionType) {
        String uri = params == null ? null : params.optString("uri", null);
        if (TextUtils.isEmpty(uri)) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "uri is required");
        }
        JSONObject query = params.optJSONObject("params");
        if (query != null) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, query.optString(key));
            }
            uri = builder.build().toString();
        }
        CardUrl url = new CardUrl.Builder().packageName(pageManager.getAppInfo().getPackage())
                .uri(uri).build();
        if (!ModuleSpec.handleUrl(ApplicationDelegate.getInstance().getContext(), pageManager,
                actionType, url)) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "Cannot open " + uri);
        }
        return BridgeResponse.SUCCESS;
    }

    @Override
    public String getName() {
        return "system.router";
    }
}
