/*
 * A Task that is completed from outside. It holds one result callback, set by dispatch and
 * replaced by any later dispatch, and a cancel listener that cancel() invokes; in this network
 * code, that listener starts the request. complete and fail do nothing while no callback is set,
 * and fail turns a null message into an empty string.
 */
package com.vivo.hybrid.game.net.result;

public final class Deferred<T> extends Task<T> {
    ResultCallback callback;
    Listener cancelListener;

    @Override
    void dispatch(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void complete(T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public void fail(int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg == null ? "" : msg);
        }
    }

    public void setCancelListener(Listener listener) {
        cancelListener = listener;
    }

    public interface Listener {

        void onCancel();
    }
}
