package org.brivirel.common.utils;

import android.app.Activity;

/** Opens the platform's FAQ and feedback page, as the features name it. */
public class FeedbackUtils {

    /** openType tells where the page is opened from (as RouterUtils.openFaqPage takes it). */
    public static void startFeedback(Activity activity, String openType) {
        RouterUtils.openFaqPage(activity, openType);
    }
}
