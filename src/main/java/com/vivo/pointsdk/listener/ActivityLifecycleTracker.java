/*
 * Keeps the most recently resumed activity in a static weak reference and passes app lifecycle
 * changes, as activity strings, to registered LifecycleListener2 objects. Starting an activity
 * sends onForeground once per foreground period, and every resume sends onResume. A stop sends
 * onBackground when AppUtils.getForegroundActivity() returns null, which also rearms the
 * foreground notice. Each stop also dismisses popup windows, and both stop and destroy clear the
 * stored activity when it is the one that ended.
 */
package com.vivo.pointsdk.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.pointsdk.alert.PopWinManager;
import com.vivo.pointsdk.alert.SnackBarPopWinManager;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by all tracker instances; weak, so holding it doesn't keep a
     * finished activity alive; volatile, so a read on another thread sees the latest resume.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Copy-on-write set: a listener can be added while callbacks iterate, and adding the same
     * listener twice keeps one entry.
     */
    private final Set<LifecycleListener2> listeners = new CopyOnWriteArraySet<>();

    private boolean foregroundNotified = false;

    /**
     * 获取当前页面Activity
     *
     * @return 当前页面Activity
     */
    public static Activity getCurrentActivity() {
        // Returns null once a stop or destroy has cleared the reference, or once the activity has
        // been garbage-collected.
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    /**
     * 添加生命周期监听器
     *
     * @param listener 生命周期监听器
     */
    public void addListener(LifecycleListener2 listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity currentActivity) {
        try {
            // The flag is set only when a listener exists, so a start with no listeners yet leaves
            // it false and the next start still sends onForeground. The parameter named
            // currentActivity shadows the static field, so this method never changes the stored
            // activity.
            if (!foregroundNotified) {
                if (CollectionUtils.isNotEmpty(listeners)) {
                    foregroundNotified = true;
                    Logger.info("ActLifeListener", "app switch to foreground.");
                    for (LifecycleListener2 listener : listeners) {
                        listener.onForeground(currentActivity.toString());
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.errorWithThrowable("ActLifeListener", "on activity start works error: ", throwable);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // Every resume replaces the reference, so getCurrentActivity returns the last resumed
            // activity; onResume goes out on each resume, not only the first.
            currentActivity = new WeakReference<>(activity);
            if (CollectionUtils.isNotEmpty(listeners)) {
                for (LifecycleListener2 listener : listeners) {
                    listener.onResume(activity.toString());
                }
            }
        } catch (Throwable throwable) {
            Logger.error("ActLifeListener", "on activity resume works error: " + throwable);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // The identity check keeps a newer activity in place: when A opens B, B resumes before
            // A stops, so A's stop leaves B stored.
            if (currentActivity != null && currentActivity.get() == activity) {
                // Empties the shared reference when it holds the stopped activity;
                // getCurrentActivity returns null until the next resume.
                currentActivity.clear();
            }

            SnackBarPopWinManager.getInstance()
                    .dismissPopWinsInView(activity.getWindow().getDecorView());

            PopWinManager.getInstance().dismissAll();
            // 没有前台Activity时视为应用切换到后台
            if (AppUtils.getForegroundActivity() == null) {
                // Resetting the flag here lets the next onActivityStarted send onForeground again.
                foregroundNotified = false;
                Logger.info("ActLifeListener", "app switch to background.");
                if (CollectionUtils.isNotEmpty(listeners)) {
                    for (LifecycleListener2 listener : listeners) {
                        listener.onBackground(activity.toString());
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.errorWithThrowable("ActLifeListener", "on activity stopped works error: ", throwable);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Same identity rule as in onActivityStopped, but without a try block.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }
}
