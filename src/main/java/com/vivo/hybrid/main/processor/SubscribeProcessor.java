/*
 * Launch-chain step that sends H5 subscribe links for the message app to the subscribe activity
 * and ends the chain there. Every other launch resumes unchanged.
 */
package com.vivo.hybrid.main.processor;

import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.msgcenter.SubscribeHelper;

public class SubscribeProcessor implements LaunchProcessor {
    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        String channel = options.getRequest().getParams().get("channel");
        Logger.debug("VSubscribeProcessor", "intercept: channel = "
                + channel + ", appId = " + options.getAppId() + ", path = " + options.getPath());
        // Only the iframe and deeplink channels are diverted; TextUtils.equals treats a missing
        // channel as no match instead of throwing.
        if (TextUtils.equals("iframe", channel)
                    || TextUtils.equals("deeplink", channel)) {
            if (isSubscribePath(options)) {
                Logger.info("VSubscribeProcessor", "url for h5 subscribe");
                SubscribeHelper.openSubscribeActivity(options.getContext(), options.getPath());
                return chain.endInCallback(options, "url_for_h5_subscribe");
            }
        }

        return chain.resume(options);
    }

    /**
     * Matches appId com.quickapp.msg with a path starting with /subscribe, e.g. /subscribe/list
     * matches, but /home or an empty path does not.
     */
    private boolean isSubscribePath(StartUpOptions options) {
        return "com.quickapp.msg".equals(options.getAppId())
                && !TextUtils.isEmpty(options.getPath())
                && options.getPath().startsWith("/subscribe");
    }
}
