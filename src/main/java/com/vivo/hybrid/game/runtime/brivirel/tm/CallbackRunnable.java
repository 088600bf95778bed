/*
 * Holds a Callback only through a weak reference, so a posted or queued runnable does not keep the
 * callback's owner reachable.
 */
package com.vivo.hybrid.game.runtime.brivirel.tm;

import java.lang.ref.WeakReference;

/**
 * Utility class for callback and avoiding handler leaking.
 */
public class CallbackRunnable implements Runnable {

    private final WeakReference<Callback> mWeakReference;

    public CallbackRunnable(Callback callback) {
        mWeakReference = new WeakReference<Callback>(callback);
    }

    @Override
    public void run() {
        Callback callback = mWeakReference.get();
        // Once the callback has been garbage-collected, run quietly does nothing.
        if (callback != null) {
            callback.callback();
        }
    }

    public interface Callback {
        void callback();
    }
}
