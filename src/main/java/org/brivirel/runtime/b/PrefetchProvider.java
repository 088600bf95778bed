package org.brivirel.runtime.b;

/**
 * The host's prefetch manager: it serves a request from what was prefetched, prefetches for a
 * launch, and clears what it holds.
 */
public abstract class PrefetchProvider {
    public abstract boolean a(okhttp3.Request request, okhttp3.Callback callback);

    public abstract void a(org.brivirel.bridge.RouteRequest request, String sourcePackage, org.brivirel.model.b_2 appInfo);

    public abstract void a();
}
