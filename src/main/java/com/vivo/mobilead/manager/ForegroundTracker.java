/*
 * Singleton that tracks the activity stack by class name and turns startTracking/stopTracking
 * calls from named sources into foreground and background notifications. Its constructor registers
 * lifecycle callbacks on the Application taken from VivoAdManager's context. That context must
 * therefore already be set when this class is first used, because the instance is built only once.
 * Activity creation and destruction keep activityNames current, and isTopActivity consults it when
 * a pause arrives. The start/stop pair shares started, state, active and refCount, and only the
 * outermost transitions reach the ForegroundListener.
 */
package com.vivo.mobilead.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundTracker {

    private static final ForegroundTracker INSTANCE = new ForegroundTracker();
    private ForegroundListener callback;
    private boolean paused;
    private ActivityStateListener listener;
    /**
     * Simple class names in creation order, without duplicates. The last entry counts as the top
     * activity, and two live instances of one class share a single entry.
     */
    private final LinkedList<String> activityNames = new LinkedList<>();

    private boolean started = false;

    private static final int STATE_RUNNING = 0;
    private static final int STATE_BACKGROUND = 1;
    private static final int STATE_DESTROYED = 2;
    private int state;

    private String sourceTag;
    private AtomicBoolean active = new AtomicBoolean(false);
    private AtomicInteger refCount = new AtomicInteger(0);

    private ForegroundTracker() {
        Application.ActivityLifecycleCallbacks lifecycleCallback = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                paused = false;
                if (listener != null) {
                    listener.onResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only a pause of the top activity marks the tracker paused and notifies the
                // listener; pauses of activities lower in the stack are ignored.
                if (isTopActivity(activity)) {
                    paused = true;
                    if (listener != null) {
                        listener.onPaused();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }
        };
        Context context = VivoAdManager.getInstance().getContext();
        if (context != null && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallback);
        }
    }

    private void removeActivity(Activity activity) {
        if (activity == null || activity.getClass() == null || TextUtils.isEmpty(activity.getClass().getSimpleName())) {
            return;
        }
        activityNames.remove(activity.getClass().getSimpleName());
    }

    public static ForegroundTracker getInstance() {
        return INSTANCE;
    }

    private void addActivity(Activity activity) {
        if (activity == null || activity.getClass() == null || TextUtils.isEmpty(activity.getClass().getSimpleName())) {
            return;
        }
        String activityName = activity.getClass().getSimpleName();
        if (!activityNames.contains(activityName)) {
            activityNames.add(activityName);
        }
    }

    /**
     * Returns true when nothing is recorded or the name cannot be read, so unknown cases count as
     * the top activity.
     */
    public boolean isTopActivity(Activity activity) {
        if (activityNames.size() == 0 || activity == null || activity.getClass() == null || TextUtils.isEmpty(activity.getClass().getSimpleName())) {
            return true;
        }
        String activityName = activity.getClass().getSimpleName();
        return activityName.equals(activityNames.get(activityNames.size() - 1));
    }

    /**
     * The first start moves to running and reports foreground; a later start while still started
     * sets the background state instead. Switching to a different source while active bumps
     * refCount. For example, sources a, b, c in turn give refCount 2, and stopTracking then needs
     * three calls before foreground(false) is reported.
     */
    public void startTracking(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (!source.equals(sourceTag) && active.get()) {
            refCount.incrementAndGet();
        }
        this.sourceTag = source;
        active.set(true);
        if (!started) {
            state = STATE_RUNNING;
            dispatchForeground(true);
        } else {
            state = STATE_BACKGROUND;
        }
        started = true;
    }

    /**
     * Extra refCount is consumed first. Next, a background state becomes destroyed without any
     * notification. Only a stop that finds the tracker started in any other state resets the
     * counter and reports foreground(false).
     */
    public void stopTracking() {
        if (refCount.get() > 1) {
            refCount.decrementAndGet();
            return;
        }
        active.set(false);
        if (state == STATE_BACKGROUND) {
            state = STATE_DESTROYED;
        } else if (started) {
            refCount.set(0);
            started = false;
            dispatchForeground(false);
        }
    }

    /**
     * No-op until setCallback has supplied a listener; the last listener set is the only one
     * called.
     */
    private void dispatchForeground(boolean isForeground) {
        if (callback == null) {
            return;
        }
        callback.onForegroundChanged(isForeground);
    }

    public void setCallback(ForegroundListener listener) {
        this.callback = listener;
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

    public interface ActivityStateListener {
        void onResumed();

        void onPaused();
    }
}
