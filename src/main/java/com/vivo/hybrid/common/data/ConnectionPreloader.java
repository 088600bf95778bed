package com.vivo.hybrid.common.data;

import android.content.Context;

import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the package download client ahead of the download, while the launch is still being
 * checked, so the download starts on a ready client (dispatcher and connection pool) that later
 * requests share. Until preloaded, callers use their own connections.
 */
public class ConnectionPreloader {
    private static final String TAG = "ConnectionPreloader";

    private static volatile OkHttpClient sClient;

    public static void preload(Context context) {
        preconnect(context);
    }

    public static void preconnect(Context context) {
        if (sClient != null) {
            return;
        }
        synchronized (ConnectionPreloader.class) {
            if (sClient == null) {
                sClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                Logger.info(TAG, "download client ready");
            }
        }
    }

    public static void preconnectInBackground(final Context context, boolean enable) {
        if (!enable) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                preconnect(context);
            }
        }, "connection-preloader").start();
    }

    public static boolean isPreloaded() {
        return sClient != null;
    }

    public static OkHttpClient getClient() {
        return sClient;
    }

    /** A GET of the url on the preloaded client; the caller reads and closes the response. */
    public static Response fetch(String url) throws IOException {
        OkHttpClient client = sClient;
        if (client == null) {
            throw new IOException("connection preloader not ready");
        }
        return client.newCall(new Request.Builder().url(url).get().build()).execute();
    }
}
