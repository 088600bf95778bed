package com.vivo.h.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import com.vivo.h.a.b.f.UserAgentConfig;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.net.CronetEngine;

/**
 * The HTTP client of this obfuscated OkHttp build (OkHttpClient); it hands on to okhttp3.
 */
public class OkClient {
    final OkHttpClient client;
    final OkConnectionPool pool;
    final OkEventListener listener;

    public OkClient() {
        this(new OkHttpClient.Builder().dns(new OverrideDns()).build(), null, null);
    }

    OkClient(OkHttpClient client, OkConnectionPool pool, OkEventListener listener) {
        this.client = client;
        this.pool = pool;
        this.listener = listener;
    }

    /** newCall */
    public OkCall newCall(OkRequest request) {
        return new OkCall(client.newCall(request.request));
    }

    /**
     * newCall with a report callback: executing it with execute(true) hands the response and its
     * timing report to reportCallback. strict and the last flag are options of the vendor's own
     * transport, which okhttp3 has not.
     */
    public OkCall newCall(OkRequest request, com.vivo.h.a.b.j.CallReportCallback reportCallback, boolean strict, boolean flag) {
        return new OkCall(client.newCall(request.request), reportCallback);
    }

    /** connectionPool: the pool set on the builder, or null */
    public OkConnectionPool connectionPool() {
        return pool;
    }

    /** pins host to ip for this client and every client built from it */
    public void addDnsOverride(String ip, String host) throws UnknownHostException {
        if (client.dns() instanceof OverrideDns) {
            ((OverrideDns) client.dns()).overrides.put(host, InetAddress.getByName(ip));
        }
    }

    /** newBuilder */
    public Builder newBuilder() {
        return new Builder(client.newBuilder(), pool, listener);
    }

    /** Looks up a pinned host first, then the system DNS. */
    private static final class OverrideDns implements Dns {
        final Map<String, InetAddress> overrides = new ConcurrentHashMap<>();

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            InetAddress address = overrides.get(hostname);
            return address != null ? Collections.singletonList(address) : Dns.SYSTEM.lookup(hostname);
        }
    }

    /** Hands okhttp3's events on to this build's listener and tells the pool of connections. */
    private static final class Events extends EventListener {
        private final OkEventListener listener;
        private final OkConnectionPool pool;

        Events(OkEventListener listener, OkConnectionPool pool) {
            this.listener = listener;
            this.pool = pool;
        }

        private static String host(Connection connection) {
            return connection.route().address().url().host();
        }

        @Override public void callStart(Call call) {
            if (listener != null) listener.callStart(new OkCall(call));
        }

        @Override public void dnsStart(Call call, String domainName) {
            if (listener != null) listener.dnsStart(new OkCall(call), domainName);
        }

        @Override public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
            if (listener != null) listener.dnsEnd(new OkCall(call), domainName, addresses);
        }

        @Override public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            if (listener != null) listener.connectStart(new OkCall(call), address, proxy);
        }

        @Override public void secureConnectStart(Call call) {
            if (listener != null) listener.secureConnectStart(new OkCall(call));
        }

        @Override public void secureConnectEnd(Call call, Handshake handshake) {
            if (listener != null) listener.secureConnectEnd(new OkCall(call), handshake == null ? null : new OkHandshake(handshake));
        }

        @Override public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            if (listener != null) listener.connectEnd(new OkCall(call), address, proxy, OkProtocol.of(protocol));
        }

        @Override public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol,
                IOException ioe) {
            if (listener != null) listener.connectFailed(new OkCall(call), address, proxy, OkProtocol.of(protocol), ioe);
        }

        @Override public void connectionAcquired(Call call, Connection connection) {
            if (pool != null) pool.updateConnections(host(connection), 1);
            if (listener != null) listener.connectionAcquired(new OkCall(call), new OkConnection(connection));
        }

        @Override public void connectionReleased(Call call, Connection connection) {
            if (pool != null) pool.updateConnections(host(connection), -1);
            if (listener != null) listener.connectionReleased(new OkCall(call), new OkConnection(connection));
        }

        @Override public void requestHeadersStart(Call call) {
            if (listener != null) listener.requestHeadersStart(new OkCall(call));
        }

        @Override public void requestHeadersEnd(Call call, Request request) {
            if (listener != null) listener.requestHeadersEnd(new OkCall(call), new OkRequest(request));
        }

        @Override public void requestBodyStart(Call call) {
            if (listener != null) listener.requestBodyStart(new OkCall(call));
        }

        @Override public void requestBodyEnd(Call call, long byteCount) {
            if (listener != null) listener.requestBodyEnd(new OkCall(call), byteCount);
        }

        @Override public void responseHeadersStart(Call call) {
            if (listener != null) listener.responseHeadersStart(new OkCall(call));
        }

        @Override public void responseHeadersEnd(Call call, Response response) {
            if (listener != null) listener.responseHeadersEnd(new OkCall(call), new OkResponse(response));
        }

        @Override public void responseBodyStart(Call call) {
            if (listener != null) listener.responseBodyStart(new OkCall(call));
        }

        @Override public void responseBodyEnd(Call call, long byteCount) {
            if (listener != null) listener.responseBodyEnd(new OkCall(call), byteCount);
        }

        @Override public void callEnd(Call call) {
            if (listener != null) listener.callEnd(new OkCall(call));
        }

        @Override public void callFailed(Call call, IOException ioe) {
            if (listener != null) listener.callFailed(new OkCall(call), ioe);
        }
    }

    /**
     * OkHttpClient.Builder.
     */
    public static class Builder {
        final OkHttpClient.Builder builder;
        OkConnectionPool pool;
        OkEventListener listener;

        public Builder() {
            this(new OkHttpClient.Builder(), null, null);
            builder.dns(new OverrideDns());
            // the User-Agent set through UserAgentConfig, on requests that carry none
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String agent = UserAgentConfig.getUserAgent();
                    if (agent != null && !agent.isEmpty() && request.header("User-Agent") == null) {
                        request = request.newBuilder().header("User-Agent", agent).build();
                    }
                    return chain.proceed(request);
                }
            });
        }

        Builder(OkHttpClient.Builder builder, OkConnectionPool pool, OkEventListener listener) {
            this.builder = builder;
            this.pool = pool;
            this.listener = listener;
        }

        /** connectTimeout */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** hostnameVerifier */
        public Builder hostnameVerifier(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        /** followSslRedirects */
        public Builder followSslRedirects(boolean follow) {
            builder.followSslRedirects(follow);
            return this;
        }

        /** retryOnConnectionFailure */
        public Builder retryOnConnectionFailure(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        /** followRedirects */
        public Builder followRedirects(boolean follow) {
            builder.followRedirects(follow);
            return this;
        }

        /** tries a request again up to count more times when it fails with an IOException */
        public Builder retryOnFailure(final int count) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            return chain.proceed(chain.request());
                        } catch (IOException e) {
                            if (attempt >= count || chain.call().isCanceled()) {
                                throw e;
                            }
                        }
                    }
                }
            });
            return this;
        }

        /** connectionPool */
        public Builder connectionPool(OkConnectionPool pool) {
            this.pool = pool;
            builder.connectionPool(pool.pool);
            return this;
        }

        /** eventListener */
        public Builder eventListener(OkEventListener listener) {
            this.listener = listener;
            return this;
        }

        /** protocols */
        public Builder protocols(List<OkProtocol> protocols) {
            List<Protocol> list = new ArrayList<>();
            for (OkProtocol protocol : protocols) {
                list.add(protocol.protocol);
            }
            builder.protocols(list);
            return this;
        }

        /** proxy */
        public Builder proxy(Proxy proxy) {
            builder.proxy(proxy);
            return this;
        }

        /** proxyAuthenticator */
        public Builder proxyAuthenticator(final OkAuthenticator authenticator) {
            builder.proxyAuthenticator(new okhttp3.Authenticator() {
                @Override
                public Request authenticate(okhttp3.Route route, Response response) throws IOException {
                    OkRequest request = authenticator.authenticate(route == null ? null : new OkRoute(route), new OkResponse(response));
                    return request == null ? null : request.request;
                }
            });
            return this;
        }

        /**
         * The vendor build sends over this Cronet engine; okhttp3 has no Cronet transport, so
         * requests keep going over okhttp3's own (not supported).
         */
        public Builder cronetEngine(CronetEngine engine) {
            return this;
        }

        /** build */
        public OkClient build() {
            if (pool != null || listener != null) {
                final OkEventListener eventListener = listener;
                final OkConnectionPool connectionPool = pool;
                builder.eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        return new Events(eventListener, connectionPool);
                    }
                });
            }
            return new OkClient(builder.build(), pool, listener);
        }
    }
}
