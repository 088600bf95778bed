/*
 * Blocks a launch whose request params carry channel url while TalkBack is reported enabled, with
 * reason talkback_enabled_url_block; other launches resume.
 */
package com.vivo.hybrid.main.blocker;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

public class TalkBackStatusBlocker extends BaseBlocker {
    private static final String TAG = "TalkBackStatusBlocker";

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        // Reads the channel param, not the request type; a missing channel is not url, so the
        // launch resumes.
        String channel = options.getRequest().getParams().get("channel");
        if (TextUtils.equals("url", channel)) {
            if (SystemPropertiesUtils.isTalkBackEnabled(options.getContext())) {
                Logger.info(TAG, "intercept url launch by TalkBackStatusBlocker because talkback enabled");
                return chain.blockInCallback(options, "talkback_enabled_url_block");
            }
        }
        return chain.resume(options);
    }

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        return true;
    }
}
