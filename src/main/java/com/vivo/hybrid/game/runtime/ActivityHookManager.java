/*
 * Sends activity-start requests through one process-wide hook. init builds a chain holding the ad
 * and reward-ad dispatchers and registers their launcher clients with LauncherManager.
 * onStartActivity then forwards each request to that chain.
 */
package com.vivo.hybrid.game.runtime;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.feature.ad.AdDispatcher;
import com.vivo.hybrid.game.feature.ad.rewardad.RewardAdDispatcher;
import com.vivo.hybrid.game.runtime.dispatch.GameActivityHookChain;

/**
 * An uniform activity hook manager for runtime
 */
public class ActivityHookManager {
    /**
     * Set only by init, and null until init runs.
     */
    private static ActivityHook sActivityHook;

    public static void init(ActivityHook hook) {
        GameActivityHookChain chain = new GameActivityHookChain();

        LauncherManager.addClient(AdDispatcher.getLauncherClient());
        LauncherManager.addClient(RewardAdDispatcher.getLauncherClient());

        chain.addActivityHook(new AdDispatcher());
        chain.addActivityHook(new RewardAdDispatcher());

        sActivityHook = chain;
    }

    /**
     * Returns false until init has installed a hook; after that, the chain's answer is returned
     * unchanged.
     */
    public static boolean onStartActivity(Activity activity, Intent intent) {
        boolean result = false;
        if (sActivityHook != null) {
            result = sActivityHook.onStartActivity(activity, intent);
        }
        return result;
    }

    /**
     * Activity hook.
     */
    public interface ActivityHook {
        boolean onStartActivity(Activity activity, Intent intent);
    }
}
