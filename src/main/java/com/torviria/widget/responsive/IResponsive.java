package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * A widget that lays itself out for the responsive state of its activity's window, through a
 * BaseStateManager it binds.
 */
public interface IResponsive {
    /** The activity whose window the state is read from. */
    Activity getResponsiveSubject();

    /** The state has been read on a configuration change; changed tells whether it differs. */
    void onResponsiveLayout(Configuration configuration, ResponsiveState state, boolean changed);

    /** The state as read when the widget bound. */
    void onBindResponsive(ResponsiveState state);
}
