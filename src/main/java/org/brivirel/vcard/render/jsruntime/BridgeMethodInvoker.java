package org.brivirel.vcard.render.jsruntime;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.common.utils.ModuleSpec;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RenderException;

/**
 * The script's router calls (push, replace, back, clear) on the card view's pages. push and
 * replace take {uri, params}; a uri is a page path of the card's package.
 */
public class BridgeMethodInvoker {
    private static final String TAG = "BridgeMethodInvoker";

    private final Context context;
    private final JsThread jsThread;
    private PageManager pageManager;

    public BridgeMethodInvoker(Context context, JsThread jsThread) {
        this.context = context;
        this.jsThread = jsThread;
    }

    public void attach(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void invoke(String method, String args) {
        if (pageManager == null) {
            CardLogger.error(TAG, "router " + method + " before attach");
            return;
        }
        try {
            switch (method) {
                case "push":
                    ModuleSpec.push(pageManager, urlOf(args));
                    break;
                case "replace":
                    ModuleSpec.replace(pageManager, urlOf(args));
                    break;
                case "back":
                    pageManager.back();
                    break;
                case "clear":
                    pageManager.clearHistory();
                    break;
                default:
                    CardLogger.info(TAG, "unknown router method " + method);
                    break;
            }
        } catch (RenderException e) {
            jsThread.processV8Exception(e);
        }
    }

    private CardUrl urlOf(String args) {
        JSONArray array = JSONArray.parseArray(args);
        JSONObject route = array == null || array.isEmpty() ? null : JSONObject.parseObject(array.getString(0));
        String uri = route == null ? null : route.getString("uri");
        JSONObject params = route == null ? null : route.getJSONObject("params");
        if (!TextUtils.isEmpty(uri) && params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(uri).append(uri.contains("?") ? '&' : '?');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    builder.append('&');
                }
                builder.append(Uri.encode(key)).append('=').append(Uri.encode(params.getString(key)));
                first = false;
            }
            uri = builder.toString();
        }
        return new CardUrl.Builder().packageName(pageManager.getAppInfo().getPackage()).uri(uri).build();
    }

    public void destroy() {
        pageManager = null;
    }
}
