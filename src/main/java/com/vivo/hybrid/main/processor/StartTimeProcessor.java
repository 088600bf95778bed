/*
 * Launch-chain step that stamps the options' extras with wall-clock startTime and monotonic
 * startNanoTime; startTime is later read into the launch intent's START_TIME.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * Record the start time of every launch app.
 */
public class StartTimeProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        options.getExtras().putLong("startTime", System.currentTimeMillis());
        options.getExtras().putLong("startNanoTime", System.nanoTime());
        return chain.resume(options);
    }
}
