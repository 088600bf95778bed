/*
 * Ends the launch chain early with reason "cache_launch" when the options say shouldLaunch(),
 * otherwise passes control on unchanged. A ready app gets a cache result reported for its id,
 * while an app that is not ready is only scheduled for install through
 * AppLaunchProcessor.scheduleInstall.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.remote.response.CacheAppResponse;

/**
 * Confirm if it has been cached.
 */
public class CacheLaunchProcessor implements LaunchProcessor {
    @Override
    public int process(LaunchChain chain, StartUpOptions object) {
        if (object.shouldLaunch()) {
            handleCachedLaunch(object);
            return chain.endInCallback(object, "cache_launch");
        }
        return chain.resume(object);
    }

    private void handleCachedLaunch(StartUpOptions object) {
        if (object.isReady()) {
            Logger.debug("LaunchChain", "AppId: " + object.getAppId() + " have cached.");
            CacheAppResponse.cacheResult(object.getContext(), object.getAppId(),0, 1);
        } else {
            // not ready yet, schedule the install
            AppLaunchProcessor.scheduleInstall(object);
        }
    }
}
