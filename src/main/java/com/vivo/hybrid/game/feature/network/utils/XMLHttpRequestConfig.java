/*
 * Holds one process-wide OkHttpClient for XMLHttpRequest traffic, built once on the first get()
 * call through a holder class. It allows HTTP/1.1 only, resolves names through GameHttpDNSHelper,
 * uses a dispatcher capped at 128 requests and 20 per host, and adds an interceptor that rewrites
 * headers and decodes gzip bodies. getOkHttpClient(timeout) derives a client from this base
 * through newBuilder, so the derived client keeps the base configuration but gets its own timeouts
 * and dispatcher.
 */
package com.vivo.hybrid.game.feature.network.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.network.cpdns.GameHttpDNSHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.common.net.OkHttpClientBuilderFactory;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

public class XMLHttpRequestConfig {
    private static final long DEFAULT_CONNECT_TIMEOUT = 20000;
    private static final long DEFAULT_READ_WRITE_TIMEOUT = 10000;
    private static final String TAG = "XhrHttpConfig";
    private final OkHttpClient mOkHttpClient;

    public static XMLHttpRequestConfig get() {
        return Holder.INSTANCE;
    }

    private XMLHttpRequestConfig(Context context) {
        mOkHttpClient = createOkHttpClient(context);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * A timeout below 10000 ms is raised to 10000, and the connect timeout is twice the read/write
     * value; for example, 15000 gives 15000 ms read/write and 30000 ms connect. Each call builds a
     * fresh Dispatcher, so the 128 and 20 limits apply to each returned client separately, not
     * across them.
     */
    public OkHttpClient getOkHttpClient(long timeout) {
        OkHttpClient okHttpClient = null;
        if (mOkHttpClient != null) {
            long readWriteTimeout = Math.max(timeout, DEFAULT_READ_WRITE_TIMEOUT);
            long connectTimeout = 2 * readWriteTimeout;
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(128);
            dispatcher.setMaxRequestsPerHost(20);
            LogUtils.logInfo(TAG, String.format("XMLHttpRequest::send, readTimeout: %d writeTimeout: %d connectTimeout: %d",
                    readWriteTimeout, readWriteTimeout, connectTimeout));
            okHttpClient = mOkHttpClient.newBuilder()
                    .readTimeout(readWriteTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(readWriteTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .dispatcher(dispatcher)
                    .build();
        }
        return okHttpClient;
    }

    private OkHttpClient createOkHttpClient(Context context) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(128);
        dispatcher.setMaxRequestsPerHost(20);
        // XMLOkHttpClientBuilder supplies the cache size, folder and type label handed to the
        // factory for this client.
        return OkHttpClientBuilderFactory.create(context, new XMLOkHttpClientBuilder())
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .addInterceptor(new InterceptorImpl())
                .dns(GameHttpDNSHelper.getInstance().getDNS())
                .dispatcher(dispatcher)
                .readTimeout(DEFAULT_READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();
    }

    private static class InterceptorImpl implements Interceptor {
        private static final String HEADER_CONNECTION = "Connection";
        private static final String HEADER_USER_AGENT = "User-Agent";
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Replaces any User-Agent and Connection headers the caller set. Every request
            // therefore carries the runtime's agent string and asks the server to close the
            // connection after the response.
            Request.Builder builder = request.newBuilder()
                    .removeHeader(HEADER_USER_AGENT)
                    .addHeader(HEADER_USER_AGENT, "qg.request-" + UserAgentHelper.getHttpUserAgentSegment())
                    .removeHeader(HEADER_CONNECTION)
                    .addHeader(HEADER_CONNECTION, "close");
            return unzip(chain.proceed(builder.build()));
        }


        /**
         * Decodes the body while it is read, but only when Content-Encoding is exactly "gzip" and
         * the body has a content type. The new body has unknown length (-1), and the encoding and
         * length headers are removed so later readers see plain bytes with no stale size.
         */
        private Response unzip(Response response) throws IOException {
            if (response == null || response.body() == null) {
                return response;
            }
            String contentEncoding = response.headers().get("Content-Encoding");
            MediaType mediaType = response.body().contentType();
            if (mediaType != null && !TextUtils.isEmpty(contentEncoding) && contentEncoding.equals("gzip")) {
                long contentLength = -1L;
                GzipSource responseBody = new GzipSource(response.body().source());
                Headers strippedHeaders = response.headers().newBuilder()
                        .removeAll("Content-Encoding")
                        .removeAll("Content-Length")
                        .build();
                return response
                        .newBuilder()
                        .headers(strippedHeaders)
                        .body(new RealResponseBody(mediaType.toString(), contentLength, Okio.buffer(responseBody)))
                        .build();
            }
            return response;
        }
    }

    private static class Holder {
        /**
         * Class initialisation runs this once, on the first get() call. It uses the game activity
         * if there is one, otherwise the runtime application context, and the instance keeps
         * whichever context was chosen then.
         */
        static final XMLHttpRequestConfig INSTANCE = new XMLHttpRequestConfig(
                GameRuntime.getInstance().getActivity() != null ? GameRuntime.getInstance().getActivity() : RuntimeApplicationDelegate.getInstance().getContext());
    }
}
