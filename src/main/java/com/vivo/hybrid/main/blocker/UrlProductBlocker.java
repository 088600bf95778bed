/*
 * Blocks url launches, and iframe launches when iframeEnableUrlProduct is on, on forbidden device
 * models, with reason url_product_forbid. The model from system properties is looked up in the
 * server urlForbidProduct list or, when that is absent, in a built-in list.
 */
package com.vivo.hybrid.main.blocker;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * url产品拦截器
 */
public class UrlProductBlocker extends BaseBlocker {

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // && binds tighter than ||, so a url type passes without the iframe flag, which defaults
        // to false.
        return TextUtils.equals("url", options.getRequest().getType())
                || TextUtils.equals("iframe", options.getRequest().getType()) && isIframeEnabled(options);
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        return isProductForbidden(options.getContext())
                ? chain.blockInCallback(options, "url_product_forbid")
                : chain.resume(options);
    }

    /**
     * An empty model is never forbidden, whatever the list holds. A server list that is present
     * but empty replaces the built-in one, so then no model is forbidden. Matching is exact: the
     * model must equal an entry in full. A JSON failure gives false.
     */
    private static boolean isProductForbidden(Context context) {
        JSONArray forbidProducts = ConfigManager2.getInstance(context).getJSONArray("urlForbidProduct");
        String model = SystemPropertiesUtils.getBbkModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        JSONArray array;
        try {
            if (forbidProducts != null) {
                array = forbidProducts;
            } else {
                array = new JSONArray("[\"PD2178\",\"PD2106\",\"PD2170\",\"PD2135\",\"PD2136\",\"PD2183\",\"PD2185\",\"PD2186\",\"PD2190\",\"PD2196\",\"PD2199\",\"PD2203\",\"PD2207\",\"PD2217\",\"PD2234\",\"PD2232\",\"PD2231\",\"PD2218\",\"PD2227\",\"PD2241\",\"PD2238\",\"PD2242\",\"PD2254\",\"PD2244\",\"PD2245\",\"PD2239\",\"PD2230\",\"PD2250\",\"PD2256\",\"DPD2221\",\"PD2270\",\"PD2272\"]");
            }
            for (int i = 0; i < array.length(); i++) {
                if (TextUtils.equals(model, array.getString(i))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            Logger.warn("URLProductBlocker", "parse json fail", e);
            return false;
        }
    }

    private boolean isIframeEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("iframeEnableUrlProduct", false);
    }

}
