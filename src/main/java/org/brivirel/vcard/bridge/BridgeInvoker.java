/*
 * Entry point that page script calls to reach a native feature: it turns the script-side parameter
 * object into a JsParams map and hands the call to the ExtensionManager, which produces the
 * BridgeResponse. Both QuickJS and J2V8 objects are accepted, and any other parameter value goes
 * through unchanged.
 */
package org.brivirel.vcard.bridge;

import android.webkit.JavascriptInterface;

import com.eclipsesource.v8.V8Object;
import com.quickjs.JSObject;

import org.brivirel.vcard.render.jsruntime.serialize.JsParams;

import java.util.Locale;
import java.util.Map;

public class BridgeInvoker {
    private ExtensionManager extensionManager;

    public BridgeInvoker(ExtensionManager manager) {
        this.extensionManager = manager;
    }

    @JavascriptInterface
    public BridgeResponse invoke(String feature, String action, Object rawParams, String callback, int nativeRef) {
        // An undefined parameter object from either engine ends the call here with
        // CODE_GENERIC_ERROR, so it never reaches the manager.
        if (rawParams instanceof JSObject) {
            JSObject jso = (JSObject) rawParams;
            if (jso.isUndefined()) {
                return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, String.format(Locale.ROOT, "%s with action %s, rawParams can't be undefined", feature, action));
            }
            rawParams = new JsParams(jso.toJSONObject());
        } else if (rawParams instanceof V8Object) {
            V8Object v8o = (V8Object) rawParams;
            if (v8o.isUndefined()) {
                return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, String.format(Locale.ROOT, "%s with action %s, rawParams can't be undefined", feature, action));
            }
            rawParams = new JsParams((Map) BridgeUtils.toJavaObject(v8o));
        }

        return this.extensionManager.invoke(feature, action, rawParams, callback, nativeRef);
    }
}
