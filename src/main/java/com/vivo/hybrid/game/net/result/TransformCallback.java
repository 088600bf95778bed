/*
 * Sits between a source task and its downstream callback, applying the transformer to successes
 * and passing failures through unchanged.
 */
package com.vivo.hybrid.game.net.result;

public final class TransformCallback<T, U> implements ResultCallback<T> {
    final Transformer<T, U> transformer;
    protected final ResultCallback<U> downstream;

    public TransformCallback(ResultCallback<U> downstream, Transformer<T, U> transformer) {
        this.downstream = downstream;
        this.transformer = transformer;
    }

    @Override
    public void onSuccess(T data) {
        U out = this.transformer.apply(data);
        // A null transform result becomes failure -1010, so downstream onSuccess is not called
        // with a null from this step.
        if (out == null) {
            onFailure(-1010, "data process cannot null");
        } else {
            this.downstream.onSuccess(out);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        this.downstream.onFailure(code, msg);
    }
}
