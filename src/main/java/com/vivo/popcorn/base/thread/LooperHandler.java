package com.vivo.popcorn.base.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of one named worker thread of HandlerThreadManager.
 */
public class LooperHandler extends Handler {
    /** Name of the thread, as HandlerThreadManager keys it. */
    final String type;

    public LooperHandler(String type, Looper looper) {
        super(looper);
        this.type = type;
    }
}
