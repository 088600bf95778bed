/*
 * Launch-chain step that tells TrafficManager to refresh its traffic data and then always resumes
 * the chain.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.traffic.TrafficManager;

public class TrafficProcessor implements LaunchProcessor {
    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        TrafficManager.getInstance().refreshTraffic();
        return chain.resume(options);
    }
}
