package org.brivirel.common.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Fresco, which the views that show remote images need: a(context) initializes it once per process. */
public class p {

    public static synchronized void a(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
