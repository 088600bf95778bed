/*
 * Launch-chain step that asks ConfigManager2 to report its config load info, passing true, and
 * then hands the same options on to the next step.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * Statistics config after init.
 */
public class ConfigInitProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        ConfigManager2.getInstance(options.getContext()).reportConfigLoadInfo(true);
        return chain.resume(options);
    }
}
