package org.brivirel.common.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco, which the drawee views need before they are inflated: initialize(context) initializes it
 * once.
 */
public class FrescoInitializer {

    public static synchronized void initialize(Context context) {
        if (context != null && !Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
