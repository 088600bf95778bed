/*
 * Launch-chain step that records the start with FrequencyBlocker and stores the requesting package
 * in AppPrefs as the app's last source, keyed by appId, before resuming.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.blocker.FrequencyBlocker;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * Record the statistics data.
 */
public class RecordUsageProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        FrequencyBlocker.recordStart(options);
        AppPrefs.setLastRpkSource(options.getContext(), options.getAppId(),
                options.getRequest().getPackageName());
        return chain.resume(options);
    }
}
