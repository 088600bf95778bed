/*
 * Process-wide singleton that connects a payment caller to EmptyActivity. startPay chooses the
 * landscape or portrait activity and starts it from the runtime's application context.
 * setPayCallback stores the receiver, and onPayResult hands it one JSON result and then drops the
 * singleton. The callback must therefore be set on the same instance before the result arrives,
 * and the next getInstance starts with no callback.
 */
package com.vivo.hybrid.game.payassist;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

public class PayAssistManager {
    private static PayAssistManager instance;

    private PayCallback payCallback;

    public static synchronized PayAssistManager getInstance() {
        if (instance == null) {
            instance = new PayAssistManager();
        }
        return instance;
    }

    private PayAssistManager() {
    }

    public PayAssistManager startPay(String appId, String payInfo, String orientation, String userInfo) {
        // An orientation of "landscape" in any letter case selects the landscape activity;
        // "portrait" or any other text selects portrait.
        if (!z.a(orientation) && orientation.equalsIgnoreCase("landscape")) {
            EmptyActivity.startLandscapePay(RuntimeApplicationDelegate.getInstance().getContext(), appId, payInfo, userInfo);
        } else {
            EmptyActivity.startPortraitPay(RuntimeApplicationDelegate.getInstance().getContext(), appId, payInfo, userInfo);
        }
        // Returns the same instance, so setPayCallback can be chained on it.
        return this;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void onPayResult(String result) {
        if (payCallback != null) {
            payCallback.payCallback(result);
        }
        // Clearing the singleton here makes the next getInstance create a fresh manager with no
        // callback. A second result from the same payment is therefore dropped.
        instance = null;
    }

}
