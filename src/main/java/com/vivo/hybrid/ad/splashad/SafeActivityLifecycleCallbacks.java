/*
 * Wraps another activity lifecycle callback and forwards each of the seven lifecycle events to it
 * unchanged. Any Exception the wrapped callback throws is caught and logged as a warning, so it
 * does not propagate to the code that dispatches lifecycle events. The wrapper holds no state
 * besides the delegate and adds no ordering of its own.
 */
package com.vivo.hybrid.ad.splashad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;

public class SafeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The wrapped callback, set once by the constructor; every event method calls it directly.
     */
    private Application.ActivityLifecycleCallbacks delegate;

    public SafeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only Exception subclasses are caught, so an Error thrown by the delegate still
        // propagates; the same try-and-log pattern repeats in each method below.
        try {
            delegate.onActivityCreated(activity, savedInstanceState);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivitySafeCreated error", e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            delegate.onActivityStarted(activity);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivityStarted error", e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            delegate.onActivityResumed(activity);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivitySafeResumed error", e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            delegate.onActivityPaused(activity);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivitySafePaused error", e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            delegate.onActivityStopped(activity);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivitySafeStopped error", e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        try {
            // outState is passed through as-is, so anything the delegate wrote into it before
            // throwing stays in the bundle.
            delegate.onActivitySaveInstanceState(activity, outState);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivitySaveInstanceState error", e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            delegate.onActivityDestroyed(activity);
        } catch (Exception e) {
            Logger.warn("SafeActivityLifecycleCallbacks", "onActivityDestroyed error", e);
        }
    }
}
