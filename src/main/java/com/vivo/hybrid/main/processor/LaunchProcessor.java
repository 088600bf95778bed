package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * The launch business
 */
public interface LaunchProcessor {
    /**
     * Runs this step of the launch and continues or ends the chain.
     */
    int process(LaunchChain chain, StartUpOptions object);
}
