package org.brivirel;

import android.app.Activity;
import android.content.Intent;

/** The activity-start hook (ActivityStartHook) under readable names. */
public interface ActivityDispatch {

    /** One taker of activity starts: true when it started the intent itself. */
    interface Dispatcher extends ActivityStartHook.Interceptor {
        boolean dispatch(Activity activity, Intent intent);

        @Override
        default boolean intercept(Activity activity, Intent intent) {
            return dispatch(activity, intent);
        }
    }

    static boolean dispatch(Activity activity, Intent intent) {
        return ActivityStartHook.handle(activity, intent);
    }
}
