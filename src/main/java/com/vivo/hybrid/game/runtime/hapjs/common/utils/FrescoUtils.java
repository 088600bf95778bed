package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;

/** Fresco set-up off the main thread, and its memory caches. */
public class FrescoUtils {

    /** Initializes Fresco on a worker thread, once. */
    public static void initializeAsync(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FrescoUtils.class) {
                    if (!Fresco.hasBeenInitialized()) {
                        Fresco.initialize(context.getApplicationContext());
                    }
                }
            }
        });
    }

    /** Initializes Fresco on the calling thread, once. */
    public static void initialize(Context context) {
        synchronized (FrescoUtils.class) {
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(context.getApplicationContext());
            }
        }
    }

    public static void clearMemoryCaches() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /** On low memory the decoded images held in memory are dropped; the disk caches stay. */
    public static void trimOnLowMemory() {
        clearMemoryCaches();
    }
}
