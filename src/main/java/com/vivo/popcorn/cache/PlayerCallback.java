/*
 * Relays fetcher lifecycle events to the cache listener of the PlayerService registered under
 * playerKey. On its first call, onStart builds a CacheRequest from the fetcher's range, available
 * count and attributes. Later events update fields on that shared request and send a copy of it.
 * onUrlChanged and onResume both report as onStart. Call setFiles before the first onStart; the
 * files value is captured only then.
 */
package com.vivo.popcorn.cache;

import com.vivo.popcorn.common.CacheOptions;
import com.vivo.popcorn.consts.StateDetail;
import com.vivo.popcorn.export.PlayerService;
import com.vivo.popcorn.export.proxycache.CacheRequest;

class PlayerCallback<T extends CacheFetcher> implements FetchListener<T> {

    /**
     * Given at construction and read by getAvailable and getProtocol; the event methods otherwise
     * use the fetcher passed to them.
     */
    private T fetcher;
    private Files files;
    /**
     * This is built only by onStart. Every other event that arrives before it is silently
     * dropped.
     */
    private CacheRequest info;
    private String playerKey;

    public PlayerCallback(T fetcher, String playerKey) {
        this.fetcher = fetcher;
        this.playerKey = playerKey;
    }

    protected long getAvailable() {
        // -1 signals that no fetcher or data source exists yet; getProtocol returns null in the
        // same case.
        if (fetcher == null || fetcher.getDataSource() == null) {
            return -1L;
        }
        return fetcher.getDataSource().info().available();
    }

    protected String getProtocol() {
        if (fetcher == null || fetcher.getDataSource() == null) {
            return null;
        }
        return fetcher.getDataSource().info().protocol();
    }

    public void setFiles(Files files) {
        this.files = files;
    }

    @Override
    public void onError(T fetcher, StateDetail detail) {
        if (info == null) {
            return;
        }
        PlayerService.get(playerKey)
                .listeners().cacheListener()
                .onError(info.copy().setStateDetail(detail));
    }

    @Override
    public void onProgress(T fetcher) {
        if (info == null) {
            return;
        }
        // Progress sets the fetch range to the header range and the timeout to the fetcher's
        // available count before sending a copy.
        info.setFetchRange(info.getHeaderRange());
        info.setTimeout(fetcher.getAvailable());
        PlayerService.get(playerKey)
                .listeners().cacheListener()
                .onProgressChanged(info.copy().setTimeout(fetcher.getAvailable()));
    }

    @Override
    public void onStop(T fetcher) {
        if (info == null) {
            return;
        }
        PlayerService.get(playerKey).listeners().cacheListener()
                .onStop(info.copy());
    }

    @Override
    public void onStart(T fetcher) {
        if (info == null) {
            info = new CacheRequest();
            // Files, range, cache key, app id, range-request flag and buffer size are captured
            // once here; later calls to setFiles or changes to attributes do not update them.
            info.setFiles(files)
                    .setRange(fetcher.getRequestSegment())
                    .setTimeout(fetcher.getAvailable())
                    .setCacheKey(CacheOptions.getCacheKey(fetcher.getAttributes()))
                    .setAppId(CacheOptions.getAppId(fetcher.getAttributes()))
                    .setUseRangeRequest(CacheOptions.getUseRangeRequest(fetcher.getAttributes()))
                    .setBufferSize(CacheOptions.getBufferSize(fetcher.getAttributes()));
        }
        // Every onStart sends a copy of the request, including repeated calls after the first one.
        PlayerService.get(playerKey).listeners().cacheListener().onStart(info.copy());
    }

    @Override
    public void onUrlChanged(T fetcher) {
        if (info == null) {
            return;
        }
        // The data source's current url becomes the request's unique key, and the change is
        // reported as a fresh start.
        info.setUniqueKey(fetcher.getDataSource().info().url());
        final CacheRequest newInfo = info.copy();
        PlayerService.get(playerKey).listeners().cacheListener().onStart(newInfo);
    }

    @Override
    public void onFinish(T fetcher) {
        if (info == null) {
            return;
        }
        PlayerService.get(playerKey).listeners().cacheListener()
                .onFinish(info.copy());
    }

    @Override
    public void onSuccess(T fetcher) {
        if (info == null) {
            return;
        }
        info.setTimeout(fetcher.getAvailable())
                .setTimeout(fetcher.getElapsedTime());
        PlayerService.get(playerKey).listeners().cacheListener()
                .onSuccess(info.copy());
    }

    @Override
    public void onResume(T fetcher) {
        if (info == null) {
            return;
        }
        // Buffer size and tag come from the constructor's fetcher through getAvailable and
        // getProtocol, not from the argument.
        info.setBufferSize(getAvailable());
        info.setTag(getProtocol());
        PlayerService.get(playerKey)
                .listeners().cacheListener()
                .onStart(info.copy());
    }
}
