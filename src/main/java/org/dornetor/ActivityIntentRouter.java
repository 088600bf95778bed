package org.dornetor;

import android.app.Activity;
import android.content.Intent;

import org.brivirel.ActivityStartHook;

/**
 * The activity-start hook as the embedding runtime names it: the platform's hook (org.brivirel.ActivityStartHook)
 * sees each activity the runtime starts first.
 */
public interface ActivityIntentRouter {

    /** True when the platform's hook started the intent itself. */
    static boolean route(Activity activity, Intent intent) {
        return ActivityStartHook.handle(activity, intent);
    }
}
