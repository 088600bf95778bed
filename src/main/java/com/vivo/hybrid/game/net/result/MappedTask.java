/*
 * A Task that passes its source's result through a transformer. dispatch wraps the callback in a
 * TransformCallback on the source, and cancel is forwarded to the source, so cancelling a mapped
 * task starts the source's request.
 */
package com.vivo.hybrid.game.net.result;

public final class MappedTask<T, R> extends Task<R> {

    protected final Task<T> source;
    protected final Transformer<T, R> transformer;

    MappedTask(Task<T> source, Transformer<T, R> transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    void dispatch(ResultCallback<R> callback) {
        source.dispatch(new TransformCallback<T, R>(callback, transformer));
    }

    @Override
    public void cancel() {
        source.cancel();
    }
}
