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

import com.vivo.h.a.b.f.m;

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
public class v {
    final OkHttpClient client;
    final j pool;
    final p listener;

    public v() {
        this(new OkHttpClient.Builder().dns(new OverrideDns()).build(), null, null);
    }

    v(OkHttpClient client, j pool, p listener) {
        this.client = client;
        this.pool = pool;
        this.listener = listener;
    }

    /** newCall */
    public e_2 a(y request) {
        return new e_2(client.newCall(request.request));
    }

    /**
     * newCall with a report callback: executing it with a(true) hands the response and its timing
     * report to reportCallback. strict and the last flag are options of the vendor's own
     * transport, which okhttp3 has not.
     */
    public e_2 a(y request, com.vivo.h.a.b.j.e_2 reportCallback, boolean strict, boolean flag) {
        return new e_2(client.newCall(request.request), reportCallback);
    }

    /** connectionPool: the pool set on the builder, or null */
    public j p() {
        return pool;
    }

    /** pins host to ip for this client and every client built from it */
    public void a(String ip, String host) throws UnknownHostException {
        if (client.dns() instanceof OverrideDns) {
            ((OverrideDns) client.dns()).overrides.put(host, InetAddress.getByName(ip));
        }
    }

    /** newBuilder */
    public a_2 y() {
        return new a_2(client.newBuilder(), pool, listener);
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
        private final p listener;
        private final j pool;

        Events(p listener, j pool) {
            this.listener = listener;
            this.pool = pool;
        }

        private static String host(Connection connection) {
            return connection.route().address().url().host();
        }

        @Override public void callStart(Call call) {
            if (listener != null) listener.a(new e_2(call));
        }

        @Override public void dnsStart(Call call, String domainName) {
            if (listener != null) listener.a(new e_2(call), domainName);
        }

        @Override public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
            if (listener != null) listener.a(new e_2(call), domainName, addresses);
        }

        @Override public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            if (listener != null) listener.a(new e_2(call), address, proxy);
        }

        @Override public void secureConnectStart(Call call) {
            if (listener != null) listener.b(new e_2(call));
        }

        @Override public void secureConnectEnd(Call call, Handshake handshake) {
            if (listener != null) listener.a(new e_2(call), handshake == null ? null : new q(handshake));
        }

        @Override public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            if (listener != null) listener.a(new e_2(call), address, proxy, w.a(protocol));
        }

        @Override public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol,
                IOException ioe) {
            if (listener != null) listener.a(new e_2(call), address, proxy, w.a(protocol), ioe);
        }

        @Override public void connectionAcquired(Call call, Connection connection) {
            if (pool != null) pool.a(host(connection), 1);
            if (listener != null) listener.a(new e_2(call), new i(connection));
        }

        @Override public void connectionReleased(Call call, Connection connection) {
            if (pool != null) pool.a(host(connection), -1);
            if (listener != null) listener.b(new e_2(call), new i(connection));
        }

        @Override public void requestHeadersStart(Call call) {
            if (listener != null) listener.c(new e_2(call));
        }

        @Override public void requestHeadersEnd(Call call, Request request) {
            if (listener != null) listener.a(new e_2(call), new y(request));
        }

        @Override public void requestBodyStart(Call call) {
            if (listener != null) listener.d(new e_2(call));
        }

        @Override public void requestBodyEnd(Call call, long byteCount) {
            if (listener != null) listener.a(new e_2(call), byteCount);
        }

        @Override public void responseHeadersStart(Call call) {
            if (listener != null) listener.e(new e_2(call));
        }

        @Override public void responseHeadersEnd(Call call, Response response) {
            if (listener != null) listener.a(new e_2(call), new aa(response));
        }

        @Override public void responseBodyStart(Call call) {
            if (listener != null) listener.f(new e_2(call));
        }

        @Override public void responseBodyEnd(Call call, long byteCount) {
            if (listener != null) listener.b(new e_2(call), byteCount);
        }

        @Override public void callEnd(Call call) {
            if (listener != null) listener.g(new e_2(call));
        }

        @Override public void callFailed(Call call, IOException ioe) {
            if (listener != null) listener.a(new e_2(call), ioe);
        }
    }

    /**
     * OkHttpClient.Builder.
     */
    public static class a_2 {
        final OkHttpClient.Builder builder;
        j pool;
        p listener;

        public a_2() {
            this(new OkHttpClient.Builder(), null, null);
            builder.dns(new OverrideDns());
            // the User-Agent set through m, on requests that carry none
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String agent = m.a();
                    if (agent != null && !agent.isEmpty() && request.header("User-Agent") == null) {
                        request = request.newBuilder().header("User-Agent", agent).build();
                    }
                    return chain.proceed(request);
                }
            });
        }

        a_2(OkHttpClient.Builder builder, j pool, p listener) {
            this.builder = builder;
            this.pool = pool;
            this.listener = listener;
        }

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** hostnameVerifier */
        public a_2 a(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        /** followSslRedirects */
        public a_2 a(boolean follow) {
            builder.followSslRedirects(follow);
            return this;
        }

        /** retryOnConnectionFailure */
        public a_2 b(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        /** followRedirects */
        public a_2 c(boolean follow) {
            builder.followRedirects(follow);
            return this;
        }

        /** tries a request again up to count more times when it fails with an IOException */
        public a_2 a(final int count) {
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
        public a_2 a(j pool) {
            this.pool = pool;
            builder.connectionPool(pool.pool);
            return this;
        }

        /** eventListener */
        public a_2 a(p listener) {
            this.listener = listener;
            return this;
        }

        /** protocols */
        public a_2 a(List<w> protocols) {
            List<Protocol> list = new ArrayList<>();
            for (w protocol : protocols) {
                list.add(protocol.protocol);
            }
            builder.protocols(list);
            return this;
        }

        /** proxy */
        public a_2 a(Proxy proxy) {
            builder.proxy(proxy);
            return this;
        }

        /** proxyAuthenticator */
        public a_2 a(final b_2 authenticator) {
            builder.proxyAuthenticator(new okhttp3.Authenticator() {
                @Override
                public Request authenticate(okhttp3.Route route, Response response) throws IOException {
                    y request = authenticator.a(route == null ? null : new ac(route), new aa(response));
                    return request == null ? null : request.request;
                }
            });
            return this;
        }

        /**
         * The vendor build sends over this Cronet engine; okhttp3 has no Cronet transport, so
         * requests keep going over okhttp3's own (not supported).
         */
        public a_2 a(CronetEngine engine) {
            return this;
        }

        /** build */
        public v a() {
            if (pool != null || listener != null) {
                final p eventListener = listener;
                final j connectionPool = pool;
                builder.eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        return new Events(eventListener, connectionPool);
                    }
                });
            }
            return new v(builder.build(), pool, listener);
        }
    }
}
