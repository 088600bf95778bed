package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

import com.torviria.core.shape.DebugLog;

/**
 * Reads the responsive state of a bound widget's activity when it binds and again on each
 * configuration change, and hands it to the widget.
 */
public class BaseStateManager {
    private static final String TAG = "BaseStateManager";
    private IResponsive responsive;
    private ResponsiveState responsiveState;

    public void bind(IResponsive responsive) {
        this.responsive = responsive;
        responsiveState = readState();
        if (responsiveState != null) {
            responsive.onBindResponsive(responsiveState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (responsive == null) {
            return;
        }
        ResponsiveState state = readState();
        if (state == null) {
            return;
        }
        boolean changed = responsiveState == null || responsiveState.deviceType != state.deviceType
                || responsiveState.windowStatus != state.windowStatus
                || responsiveState.orientation != state.orientation
                || responsiveState.windowHeight != state.windowHeight;
        responsiveState = state;
        DebugLog.d(TAG, "responsive state " + state + ", changed " + changed);
        responsive.onResponsiveLayout(newConfig, state, changed);
    }

    /** The state last read, or null before a widget with an activity has bound. */
    public ResponsiveState getResponsiveState() {
        return responsiveState;
    }

    private ResponsiveState readState() {
        Activity activity = responsive.getResponsiveSubject();
        return activity == null ? null : ResponsiveHelper.getResponsiveState(activity);
    }
}
