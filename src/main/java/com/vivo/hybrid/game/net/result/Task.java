/*
 * Base of the result chain. map stacks a MappedTask on top of this task, and subscribe wraps a
 * RequestCallback for main-thread delivery, passes it to dispatch and returns this task.
 */
package com.vivo.hybrid.game.net.result;

import com.vivo.hybrid.game.net.HttpClientFactory;

public abstract class Task<T> {

    abstract void dispatch(ResultCallback<T> callback);

    public abstract void cancel();

    public final <R> Task<R> map(Transformer<T, R> map) {
        return new MappedTask<>(this, map);
    }

    public final Task<T> subscribe(HttpClientFactory.RequestCallback<T> callback) {
        dispatch(new MainThreadCallback<>(callback));
        return this;
    }
}
