/*
 * Tracks the app's activities once register hooks it into the Application lifecycle callbacks.
 * Created activities add their class name to a stack of names and destroyed ones remove it, while
 * resume and pause events update the current activity, the paused flag and an optional listener.
 * Start and stop events are forwarded to ForegroundTracker, whose callback writes appForeground.
 * One lazily built instance holds all of this shared state.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.mobilead.manager.ForegroundTracker;

import java.util.LinkedList;

public class ActivityTracker {

    /**
     * The JVM initializes this holder only when getInstance first touches it, and
     * class-initialization locking makes the instance get built exactly once.
     */
    private static class InstanceHolder {
        private static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.instance;
    }

    private Activity currentActivity;
    /**
     * Holds class names in creation order, one entry per class, and the last entry is treated as
     * the top activity.
     */
    private final LinkedList<String> activityStack = new LinkedList<>();
    private boolean appForeground;
    private ActivityListener listener;
    /**
     * Set when the top activity pauses and cleared by any resume.
     */
    private boolean topActivityPaused = false;
    public boolean isTopActivityPaused() {
        return topActivityPaused;
    }

    /**
     * Field initializers run before this body, so workerThread already exists when it is started
     * here.
     */
    private ActivityTracker() {
        workerThread.start();
    }

    public String getTopActivityName() {
        if (activityStack.isEmpty()) return "";
        return activityStack.getLast();
    }

    private void pushActivity(Activity activity) {
        if (activity == null || activity.getClass() == null || ((TextUtils.isEmpty(activity.getClass().getName())))) return;
        String name = activity.getClass().getName();
        // Names are deduplicated, so two instances of one class share an entry, and relaunching a
        // class keeps its first position.
        if (!activityStack.contains(name)) {
            activityStack.add(name);
        }
    }

    public void register(Application application) {
        if (application == null) return;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Mirrors ForegroundTracker's foreground state into appForeground.
        ForegroundTracker.getInstance().setCallback(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean appForeground) {
                ActivityTracker.this.appForeground = appForeground;
            }
        });
    }

    private void popActivity(Activity activity) {
        if (activity == null || activity.getClass() == null || ((TextUtils.isEmpty(activity.getClass().getName())))) return;
        // Removes the first matching name and does nothing if it is absent, so destroying one of
        // two instances of the same class drops their shared entry.
        activityStack.remove(activity.getClass().getName());
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            ForegroundTracker.getInstance().stopTracking();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ForegroundTracker.getInstance().startTracking(activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivityPaused = false;
            if (listener != null) {
                listener.onForeground();
            }
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only a pause of the top activity counts, and because isTopActivity returns true for
            // an empty stack, a pause before any creation also counts.
            if (isTopActivity(activity)) {
                topActivityPaused = true;
                if (listener != null) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            popActivity(activity);
            // Clears the reference only when the destroyed instance is the one last resumed, so an
            // activity resumed later stays current.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

    };

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public interface ActivityListener {
        void onForeground();
        void onBackground();
    }

    // an unknown activity or an empty stack counts as the top activity
    public boolean isTopActivity(Activity act) {
        if (activityStack.size() == 0) return true;
        if (act == null || act.getClass() == null || TextUtils.isEmpty(act.getClass().getName())) return true;
        // For a stack of A then B, B is the top activity and A is not.
        return act.getClass().getName().equals(activityStack.get(activityStack.size() - 1));
    }

    /**
     * Returns the live list itself, so any change a caller makes alters the tracked stack.
     */
    public LinkedList<String> getActivityStack() {
        return activityStack;
    }

    private HandlerThread workerThread = new HandlerThread("installToast");

    public Activity getCurrentActivity() {
        return currentActivity;
    }

}
