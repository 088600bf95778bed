package org.brivirel.vcard.common.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The base of the cards' HTTP client: its timeouts, and the host's network ban in front of every
 * request.
 */
public class HttpClientBuilderFactory {
    private static final long TIMEOUT_SECONDS = 30;

    public static OkHttpClient.Builder createBuilder(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new BanNetworkInterceptor());
    }
}
