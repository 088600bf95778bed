/*
 * Measures how long the app has at least one activity in the resumed state. `init` must be called
 * with the Application so that lifecycle callbacks fill `activityRecords`. `start` then creates a
 * `VisibleTimer` and resumes it at once if the app is already visible. Each resume or stop
 * callback recomputes visibility and pauses or resumes the timer only when visibility changes.
 * `getVisibleDuration` reads the accumulated time.
 */
package com.vivo.hybrid.game.recorder2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameActivityRecorder {
    private Application application;
    private LifecycleCallbacks callbacks;
    /**
     * Keyed by activity instance: entries are added on create and removed on destroy, so an
     * activity created before `init` is never tracked.
     */
    private Map<Activity, ActivityRecord> activityRecords = new HashMap<>();
    /**
     * Last computed visibility, compared in `updateVisibility` so the timer is toggled only on a
     * change.
     */
    private boolean appVisible;

    private static class RecorderHolder {
        private static GameActivityRecorder instance = new GameActivityRecorder();
    }

    private GameActivityRecorder() {

    }

    public static GameActivityRecorder getInstance() {
        return RecorderHolder.instance;
    }

    public void init(Application application) {
        this.application = application;
        callbacks = new LifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(callbacks);
        LogUtils.logInfo("GameActivityRecorder.GameRecorderTimer", "init");
    }

    private boolean started;
    private VisibleTimer timer;

    public boolean isStarted() {
        return started;
    }

    public void start() {
        // A second call keeps the first timer and its accumulated time.
        if (timer != null) {
            return;
        }
        timer = new VisibleTimer();
        if (appVisible) {
            timer.resume();
        }
        started = true;
        LogUtils.logInfo("GameActivityRecorder.GameRecorderTimer", "start, AppVisible:" + appVisible);
    }

    private void updateVisibility() {
        // With no records, the previous visibility and timer state stay as they are.
        if (activityRecords == null || activityRecords.size() <= 0) {
            return;
        }
        boolean visible = false;
        for (ActivityRecord record : activityRecords.values()) {
            if (record == null) {
                continue;
            }
            // The app counts as visible if any record is RESUMED; for example, one STOPPED and one
            // RESUMED activity give true.
            visible |= record.isVisible();
        }
        if (visible == appVisible) {
            return;
        }
        appVisible = visible;
        // Visibility is still tracked before `start`, so `start` can resume the new timer at once
        // when the app is already visible.
        if (timer == null) {
            return;
        }
        LogUtils.logInfo("GameActivityRecorder.GameRecorderTimer", "controlTimer, AppVisible:" + appVisible);
        if (appVisible) {
            timer.resume();
        } else {
            timer.pause();
        }
    }

    public long getVisibleDuration() {
        // Returns 0 before `start`.
        if (started && timer != null) {
            return timer.getDuration();
        }
        return 0;
    }

    private static class ActivityRecord {
        Activity activity;
        int state;
        static final int CREATED = 0;
        /**
         * Only RESUMED counts as visible; CREATED and STOPPED do not.
         */
        static final int RESUMED = 2;
        static final int STOPPED = 4;

        void onResumed() {
            state = RESUMED;
        }

        void onStopped() {
            state = STOPPED;
        }

        boolean isVisible() {
            return state == RESUMED;
        }
    }

    private static ActivityRecord createRecord(Activity activity) {
        ActivityRecord record = new ActivityRecord();
        record.activity = activity;
        record.state = ActivityRecord.CREATED;
        return record;
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityRecords.put(activity, createRecord(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.logInfo("GameActivityRecorder.GameRecorderTimer", "onActivityResumed:" + activity.getClass().getCanonicalName());
            // An activity without a record is skipped, but visibility is still recomputed from the
            // others.
            final ActivityRecord record = activityRecords.get(activity);
            if (record != null) {
                record.onResumed();
            }
            updateVisibility();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.logInfo("GameActivityRecorder.GameRecorderTimer", "onActivityStopped:" + activity.getClass().getCanonicalName());
            final ActivityRecord record = activityRecords.get(activity);
            if (record != null) {
                record.onStopped();
            }
            updateVisibility();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityRecords.remove(activity);
        }
    }

}
