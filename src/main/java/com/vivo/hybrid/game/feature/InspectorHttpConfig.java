/*
 * Holds one OkHttpClient for the process, created lazily when get() first loads the Holder class.
 * The client has a pass-through application interceptor, a swappable network interceptor slot and
 * the game DNS resolver. Its dispatcher allows 128 concurrent requests in total and 20 per host.
 * setNetworkInterceptor can change network interception after the client is built, because the
 * proxy installed at build time forwards to whatever base is current.
 */
package com.vivo.hybrid.game.feature;

import com.vivo.hybrid.game.feature.network.cpdns.GameHttpDNSHelper;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InspectorHttpConfig {
    private static final String TAG = "OkHttpClientBuilderFactory";
    private final OkHttpClient mOkHttpClient;

    /**
     * Assigned inside createOkHttpClient during construction, so setNetworkInterceptor always
     * finds it set.
     */
    private NetworkInterceptorProxy mNetworkInterceptorProxy;

    public static InspectorHttpConfig get() {
        return InspectorHttpConfig.Holder.INSTANCE;
    }

    private InspectorHttpConfig() {
        mOkHttpClient = createOkHttpClient();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void setNetworkInterceptor(Interceptor interceptor) {
        mNetworkInterceptorProxy.setBase(interceptor);
    }

    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new InterceptorImpl());
        mNetworkInterceptorProxy = new NetworkInterceptorProxy();
        builder.addNetworkInterceptor(mNetworkInterceptorProxy);
        builder.dns(GameHttpDNSHelper.getInstance().getDNS());
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(128);
        dispatcher.setMaxRequestsPerHost(20);
        builder.dispatcher(dispatcher);
        return builder.build();
    }

    private static class InterceptorImpl implements Interceptor {
        private static final String HEADER_USER_AGENT = "User-Agent";

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Forwards a fresh copy of the incoming request without changes.
            Request request = chain.request().newBuilder().build();
            return chain.proceed(request);
        }
    }

    private static class NetworkInterceptorProxy implements Interceptor {
        private volatile Interceptor mBase;

        public void setBase(Interceptor base) {
            mBase = base;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Reads the volatile field once, so a concurrent setBase cannot swap the interceptor
            // mid-call. With no base set, the chain proceeds unchanged.
            Interceptor base = mBase;
            if (base == null) {
                return chain.proceed(chain.request());
            }
            return base.intercept(chain);
        }
    }

    private static class Holder {
        static final InspectorHttpConfig INSTANCE = new InspectorHttpConfig();
    }
}
