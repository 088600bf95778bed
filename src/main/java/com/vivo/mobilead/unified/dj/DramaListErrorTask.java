/*
 * Posted task that forwards a list request's error code and message to the caller's callback; it
 * does nothing when no callback was given.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.SafeRunnable;

class DramaListErrorTask extends SafeRunnable {

    final DramaListCallback listCallback;
    final int code;
    final String message;

    DramaListErrorTask(DramaListCallback listCallback, int code, String message) {
        this.listCallback = listCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void safelyRun() {
        if (listCallback.callback != null) {
            listCallback.callback.onError(code,message);
        }
    }
}
