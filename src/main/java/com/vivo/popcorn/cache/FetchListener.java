/*
 * Defines the callbacks a CacheFetcher subtype reports its lifecycle through; each callback
 * receives the fetcher that raised it, so one listener can serve several fetchers.
 */
package com.vivo.popcorn.cache;

import com.vivo.popcorn.consts.StateDetail;

public interface FetchListener<T extends CacheFetcher> {
    void onResume(final T t);

    void onError(final T t, final StateDetail detail);

    void onProgress(final T t);

    void onStop(final T t);

    void onStart(final T t);

    void onUrlChanged(final T t);

    void onFinish(final T t);

    void onSuccess(final T t);
}
