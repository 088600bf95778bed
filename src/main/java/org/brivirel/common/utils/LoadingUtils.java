package org.brivirel.common.utils;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Readies an activity for the full loading page, whose app icon is a Fresco drawee view. */
public class LoadingUtils {

    /** Fresco must be set up before a drawee view is inflated; done once per process. */
    public static void prepare(Activity activity) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity.getApplicationContext());
        }
    }
}
