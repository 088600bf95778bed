/*
 * Serves a request from the game's download cache when OkHttp's CacheStrategy finds a usable
 * entry, and otherwise goes to the network, following the same steps as OkHttp's own cache
 * interceptor. The candidate comes from DownloadManager2.get, and each strategy outcome is passed
 * to track. Responses answered from the cache, either directly or through a 304 to a conditional
 * request, get a "gameCache: true" header, which SingleDownloadTask.writeWithDiskCache uses to
 * skip rewriting the body. In the 304 case the stored entry is updated with the merged headers;
 * plain network responses are returned without being stored here.
 */
package com.vivo.hybrid.game.utils.download.interceptor;

import com.vivo.hybrid.game.runtime.hapjs.runtime.inspect.InspectorManager;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheStrategy;

/**
 * Serves requests from the disk cache, falling back to the network;
 * cached entries are updated on 304 responses.
 */
public class CacheInterceptor implements Interceptor {

    /**
     * May be null, in which case there is never a candidate and nothing is tracked or updated.
     */
    final DownloadManager2 cache;

    public CacheInterceptor() {
        this.cache = DiskCacheManager.getInstance().getDownloadManager();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response cacheCandidate = cache != null
                ? cache.get(chain.request())
                : null;

        long now = System.currentTimeMillis();

        // Decides from the candidate's freshness and the request's cache-control. A null
        // networkRequest means no network is needed, and a non-null cacheResponse means the
        // candidate may be used, possibly behind a conditional request.
        CacheStrategy strategy = new CacheStrategy.Factory(now, chain.request(), cacheCandidate).get();
        Request networkRequest = strategy.networkRequest;
        Response cacheResponse = strategy.cacheResponse;

        if (cache != null) {
            cache.track(strategy);
        }

        if (cacheCandidate != null && cacheResponse == null) {
            Util.closeQuietly(cacheCandidate.body()); // The cache candidate wasn't applicable. Close it.
        }

        // If we're forbidden from using the network and the cache is insufficient, fail.
        if (networkRequest == null && cacheResponse == null) {
            // Both are null when the request forbids the network (only-if-cached) and no usable
            // entry exists. A synthetic 504 with an empty body is returned and reported to the
            // inspector, like the cache hit below.
            Response unSatisfiableResponse = new Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(Util.EMPTY_RESPONSE)
                    .sentRequestAtMillis(-1L)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build();
            InspectorManager.getInstance().interceptReport(chain, unSatisfiableResponse);
            return unSatisfiableResponse;
        }

        // If we don't need the network, we're done.
        if (networkRequest == null) {
            LogUtils.logInfo("IOkHttpCache", " cache is alive url = " + chain.request().url());
            // stripBody is needed because OkHttp rejects a response whose cacheResponse or
            // networkResponse still carries a body.
            Response cacheResponseHit = cacheResponse.newBuilder()
                    .cacheResponse(stripBody(cacheResponse))
                    .addHeader("gameCache", "true")
                    .build();
            InspectorManager.getInstance().interceptReport(chain, cacheResponseHit);
            return cacheResponseHit;
        }
        Response networkResponse = null;
        try {
            // proceed may throw. The finally closes the candidate body only in that case, since
            // otherwise the body is still needed or is closed further down.
            networkResponse = chain.proceed(networkRequest);
        } finally {
            // If we're crashing on I/O or otherwise, don't leak the cache body.
            if (networkResponse == null && cacheCandidate != null) {
                Util.closeQuietly(cacheCandidate.body());
            }
        }

        // If we have a cache response too, then we're doing a conditional get.
        if (cacheResponse != null) {
            // networkResponse is non-null here because an exception from proceed would have left
            // the method. A 304 means the stored entry is still valid, so the cached body is
            // served with merged headers and the empty network body is closed.
            if (networkResponse.code() == 304) {
                Response response = cacheResponse.newBuilder()
                        .headers(mergeHeaders(cacheResponse.headers(), networkResponse.headers()))
                        .addHeader("gameCache", "true")
                        .sentRequestAtMillis(networkResponse.sentRequestAtMillis())
                        .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis())
                        .cacheResponse(stripBody(cacheResponse))
                        .networkResponse(stripBody(networkResponse.networkResponse() != null ? networkResponse.networkResponse() : networkResponse))
                        .build();

                networkResponse.body().close();

                // Update the cache after combining headers.
                cache.onConditionalHit();
                cache.update(cacheResponse, response);
                LogUtils.logInfo("IOkHttpCache", " cache is fresh url = " + chain.request().url());
                return response;
            } else {
                // Any other status supersedes the cached entry, so its body is closed and the
                // network response is returned instead.
                Util.closeQuietly(cacheResponse.body());
            }
        }

        Response networkResponseHit = networkResponse.newBuilder()
                .cacheResponse(stripBody(cacheResponse))
                .networkResponse(stripBody(networkResponse.networkResponse() != null ? networkResponse.networkResponse() : networkResponse))
                .build();

        return networkResponseHit;
    }

    private static Response stripBody(Response response) {
        return response != null && response.body() != null ? response.newBuilder().body(null).build() : response;
    }

    /**
     * Combines cached headers with network headers.
     */
    private static Headers mergeHeaders(Headers cachedHeaders, Headers networkHeaders) {
        // Example: cached "ETag: a" and network "ETag: b" give only "ETag: b", and a cached
        // "Warning: 110 ..." is dropped. A cached Content-Type or Content-Length is kept and the
        // network's copy ignored, because these describe the cached body being served.
        Headers.Builder result = new Headers.Builder();

        for (int i = 0, size = cachedHeaders.size(); i < size; i++) {
            String fieldName = cachedHeaders.name(i);
            String value = cachedHeaders.value(i);
            if ("Warning".equalsIgnoreCase(fieldName) && value.startsWith("1")) {
                continue; // Drop 100-level freshness warnings.
            }
            if (!isContentHeader(fieldName) && isEndToEnd(fieldName) && (networkHeaders.get(fieldName) != null)) {
                continue; // Ignore the cached header if a corresponding network header exists.
            }
            Internal.instance.addLenient(result, fieldName, value);
        }

        for (int i = 0, size = networkHeaders.size(); i < size; i++) {
            String fieldName = networkHeaders.name(i);
            if (isContentHeader(fieldName) || !isEndToEnd(fieldName)) {
                continue;
            }
            Internal.instance.addLenient(result, fieldName, networkHeaders.value(i));
        }

        return result.build();
    }

    /**
     * Hop-by-hop headers apply to a single connection. The merge therefore never copies them from
     * the network response, but cached ones are kept.
     */
    static boolean isEndToEnd(String fieldName) {
        return !("Connection".equalsIgnoreCase(fieldName)
                || "Keep-Alive".equalsIgnoreCase(fieldName)
                || "Proxy-Authenticate".equalsIgnoreCase(fieldName)
                || "Proxy-Authorization".equalsIgnoreCase(fieldName)
                || "TE".equalsIgnoreCase(fieldName)
                || "Trailers".equalsIgnoreCase(fieldName)
                || "Transfer-Encoding".equalsIgnoreCase(fieldName)
                || "Upgrade".equalsIgnoreCase(fieldName));
    }

    static boolean isContentHeader(String fieldName) {
        return "Content-Length".equalsIgnoreCase(fieldName)
                || "Content-Encoding".equalsIgnoreCase(fieldName)
                || "Content-Type".equalsIgnoreCase(fieldName);
    }
}
