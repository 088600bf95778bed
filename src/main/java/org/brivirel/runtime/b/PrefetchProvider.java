package org.brivirel.runtime.b;

/**
 * The host's prefetch manager: it serves a request from what was prefetched, prefetches for a
 * launch, and clears what it holds.
 */
public abstract class PrefetchProvider {
    public abstract boolean serveFromPrefetch(okhttp3.Request request, okhttp3.Callback callback);

    public abstract void prefetch(org.brivirel.bridge.RouteRequest request, String sourcePackage, org.brivirel.model.BaseAppInfo appInfo);

    public abstract void clear();
}
