package org.brivirel.common.utils;

import android.app.Activity;
import android.content.Intent;

/** Activity helpers. */
public class ActivityUtils2 {

    /** The action of the intent that started the activity, null without one. */
    public static String getIntentAction(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent == null ? null : intent.getAction();
    }
}
