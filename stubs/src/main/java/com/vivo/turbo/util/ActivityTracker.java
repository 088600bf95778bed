// Stand-in for com.vivo.turbo.util.ActivityTracker of the vendor page pre-render (turbo) SDK, which
// no registry serves: activity lifecycle callbacks (registered by the caller) that keep the activity
// on top.
package com.vivo.turbo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker sInstance = new ActivityTracker();

    private WeakReference<Activity> mCurrent = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return sInstance;
    }

    public Activity getCurrent() {
        return mCurrent.get();
    }

    public Activity getCurrentActivity() {
        return mCurrent.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrent = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrent = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrent.get() == activity) {
            mCurrent = new WeakReference<>(null);
        }
    }
}
