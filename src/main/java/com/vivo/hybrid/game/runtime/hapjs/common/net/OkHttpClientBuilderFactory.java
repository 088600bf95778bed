package com.vivo.hybrid.game.runtime.hapjs.common.net;

import android.content.Context;

import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Puts the game's network monitor on OkHttp clients: every request is announced to
 * NetworkMonitorManager and its outcome (status or exception, size, time) handed to it.
 */
public class OkHttpClientBuilderFactory {

    private static final String ACTION_DOWNLOAD = "download";

    public static void monitoringNet(OkHttpClient.Builder builder) {
        builder.addInterceptor(new MonitorInterceptor());
    }

    /**
     * A builder with the network monitor, and with the HTTP cache the kind of request asks for
     * (its file and size) when it needs one.
     */
    public static OkHttpClient.Builder create(Context context, IOKHttpClientBuilder clientBuilder) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (clientBuilder.needCache()) {
            builder.cache(new Cache(clientBuilder.cacheFile(context), clientBuilder.cacheSize()));
        }
        monitoringNet(builder);
        return builder;
    }

    /** A client sharing client's pool and dispatcher, with the monitor added. */
    public static OkHttpClient monitoringNet(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        monitoringNet(builder);
        return builder.build();
    }

    private static class MonitorInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            long start = System.currentTimeMillis();
            NetworkMonitorManager monitor = NetworkMonitorManager.getInstance();
            monitor.onNetworkRequest(url, ACTION_DOWNLOAD);
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                monitor.dispatchNetHandle(url, ACTION_DOWNLOAD, e.toString(), false, "IOException", 0, start);
                throw e;
            }
            ResponseBody body = response.body();
            long size = body == null ? 0 : Math.max(0, body.contentLength());
            String code = String.valueOf(response.code());
            monitor.dispatchNetHandle(url, ACTION_DOWNLOAD, response.isSuccessful() ? "" : code,
                    response.isSuccessful(), response.isSuccessful() ? "0" : code, size, start);
            return response;
        }
    }
}
