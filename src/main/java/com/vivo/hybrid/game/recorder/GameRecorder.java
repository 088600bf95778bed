/*
 * Tracks which of the process's activities are resumed through application lifecycle callbacks,
 * and turns that into one foreground flag that starts or stops a RecorderTimer. The timer exists
 * only after startRecording, so registerCallbacks can run first; the foreground state gathered
 * before then decides whether the new timer starts at once. Pause and resume events are also
 * passed to the timer for period reports and a repeat toast. Stopping the last started activity
 * schedules an automatic kill unless hanging mode is on.
 */
package com.vivo.hybrid.game.recorder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatReminder;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingHelper;
import com.vivo.hybrid.game.runtime.analytics.GamePowerReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameRecorder {
    private final static String TAG = "GameRecorder.ActivityRecorder";

    private Application application;
    private ApplicationContext appContext;
    private ActivityCallbacks callbacks;
    private RecorderTimer timer;
    /**
     * Keyed by activity instance, with entries added on create and removed on destroy. An activity
     * created before registerCallbacks has no entry, so its resume and pause never change the
     * foreground flag.
     */
    private Map<Activity, ActivityState> activityStates = new HashMap<>();
    /**
     * True while at least one tracked activity was last marked resumed; it starts false.
     */
    private boolean foreground;

    public GameRecorder(Application application) {
        this.application = application;
        callbacks = new ActivityCallbacks();
    }

    public void registerCallbacks() {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Takes effect only once: while a timer exists, later calls return without changing package,
     * channel or source. If an activity is already resumed the timer starts here; otherwise
     * updateForeground starts it later.
     */
    public void startRecording(String packageName, String channel,String source) {
        if (timer != null) {
            return;
        }
        appContext = new ApplicationContext(application, packageName);
        timer = new RecorderTimer(appContext, channel,source);
        if (foreground) {
            timer.startTimer();
        }
    }

    /**
     * ORs the resumed flag of every tracked state, so the app counts as foreground when any one
     * activity is resumed: A paused and B resumed gives true. The timer is started or stopped only
     * when that value changes, and with no tracked activities the flag keeps its old value.
     */
    private void updateForeground() {
        if (timer != null) {
            timer.cancelTick();
        }

        if (activityStates == null || activityStates.size() <= 0) {
            return;
        }

        boolean resumed = false;
        for (ActivityState activityState : activityStates.values()) {
            if (activityState == null) {
                continue;
            }
            resumed = resumed | (activityState.isResumed());
        }
        if (resumed == foreground) {
            return;
        }
        foreground = resumed;
        if (timer == null) {
            return;
        }
        if (resumed) {
            timer.startTimer();
        } else {
            timer.stopTimer();
        }
    }

    /**
     * Also called from onActivityPaused for every paused activity, so each pause can send a period
     * report if enough time was recorded.
     */
    public void onPause() {
        if (timer != null) {
            timer.reportPeriod();
        }
    }

    public void onResume() {
        if (timer != null) {
            timer.showAgainToastIfNeeded();
        }
    }

    private class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Started minus stopped activities, used to detect when the last visible activity goes
         * away.
         */
        private int startedCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activityStates.put(activity, createActivityState(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.logInfo(TAG, "onActivityResumed:" + activity.getClass().getCanonicalName());
            ActivityState state = activityStates.get(activity);
            if (state != null) {
                state.markResumed();
            }
            updateForeground();
            GamePayRepeatReminder.getInstance().appendActivityRecord(activity, "-resume-");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.logInfo(TAG, "onActivityPaused:" + activity.getClass().getCanonicalName());
            // While hanging, the pause is not recorded, so the app stays foreground and the timer
            // keeps running.
            if (!GameHangingHelper.getInstance().isHanging()) {
                ActivityState state = activityStates.get(activity);
                if (state != null) {
                    state.markPaused();
                }
                updateForeground();
            }
            onPause();
            GamePayRepeatReminder.getInstance().appendActivityRecord(activity, "-pause-");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped at zero so a stop without a matching start cannot drive the count negative.
            if ((--startedCount) <= 0) {
                startedCount = 0;
            }
            if (startedCount == 0 && !GameHangingHelper.getInstance().isHanging()) {
                LogUtils.logInfo(TAG, "onActivityStopped: autoKill start" + activity.getClass().getCanonicalName());
                //autokill
                AutoKillHelper.getInstance().scheduleKill(AutoKillHelper.KillDelay.HomeDelay);
            }

            GamePowerReportHelper.getInstance().onActivityStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStates.remove(activity);
        }
    }

    /**
     * state is 0 after creation, 2 after resume and 4 after pause; only 2 counts as resumed. The
     * activity field is stored but not read here.
     */
    private static class ActivityState {
        Activity activity;
        int state;

        void markResumed() {
            state = 2;
        }

        void markPaused() {
            state = 4;
        }

        boolean isResumed() {
            return (state == 2);
        }
    }

    private static ActivityState createActivityState(Activity activity) {
        ActivityState state = new ActivityState();
        state.activity = activity;
        state.state = 0;
        return state;
    }
}
