package org.brivirel.common.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Fresco, which the drawee views need before they are inflated: a(context) initializes it once. */
public class p {

    public static synchronized void a(Context context) {
        if (context != null && !Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
