/*
 * Adapts a RequestCallback to ResultCallback. Each result is posted to the main thread, where
 * onRequestComplete runs first, followed by onRequestFinish with the data or onRequestFail with
 * the code and message. The null-listener check happens inside the posted runnable, so a post
 * still occurs even when there is nothing to notify.
 */
package com.vivo.hybrid.game.net.result;

import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

/**
 * <p>Sends callbacks to another callback on the main thread.</p>
 *
 */
public final class MainThreadCallback<T> implements ResultCallback<T> {

    private HttpClientFactory.RequestCallback<T> listener;

    public MainThreadCallback(HttpClientFactory.RequestCallback<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final T data) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRequestComplete();
                listener.onRequestFinish(data);
            }
        });
    }

    @Override
    public void onFailure(final int code, final String msg) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRequestComplete();
                listener.onRequestFail(code, msg);
            }
        });
    }
}
