/*
 * Blocks every launch while the device is in LastMode, asking LastModeAdapter each time, and
 * otherwise resumes the chain.
 */
package com.vivo.hybrid.main.blocker;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.lastmode.LastModeAdapter;

/**
 * <p>
 * 处于 LastMode 时拦截启动
 * </p>
 */
public class LastModeBlocker extends BaseBlocker {
    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Always true, so the LastMode state is checked fresh in doIntercept for every launch that
        // is not skipped.
        return true;
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        boolean isExclusive = LastModeAdapter.getInstance(options.getContext()).isInLastMode();
        Logger.info("LastModeBlocker", "isInLastMode = " + isExclusive);
        if (isExclusive) {
            return chain.blockInCallback(options, "super_power_lastmode");
        }
        return chain.resume(options);
    }
}
