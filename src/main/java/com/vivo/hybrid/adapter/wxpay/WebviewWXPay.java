/*
 * Adds ConfigManager2 flags to two boolean checks inherited from the webview-feature WXPay. c()
 * also needs "wxH5Pay" and d() also needs "wxAppPay", and each flag is read only after the
 * inherited check passes. No device blacklist is consulted here.
 */
package com.vivo.hybrid.adapter.wxpay;

import com.vivo.hybrid.common.ConfigManager2;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.render.jsruntime.a.FeatureJsObject;

public class WebviewWXPay extends org.brivirel.webviewfeature.pay.WXPay {
    @Override
    protected boolean c() {
        if (!super.c()) {
            return false;
        }
        return ConfigManager2.getInstance(org.brivirel.runtime.Runtime.getInstance().getContext()).
                getBoolean("wxH5Pay", true);
    }

    @Override
    protected boolean d() {
        if (!super.d()) {
            return false;
        }
        return ConfigManager2.getInstance(org.brivirel.runtime.Runtime.getInstance().getContext()).
                getBoolean("wxAppPay", true);
    }

    @Override
    protected void payInWeChatApp(ActionRequest request2, String appId, FeatureJsObject params) {
        super.payInWeChatApp(request2, appId, params);
    }
}
