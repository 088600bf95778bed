package org.brivirel.common.net;

import okhttp3.OkHttpClient;

import org.brivirel.runtime.Runtime;

/** The platform's shared HTTP client: a() is the holder, b() the client, made on first use. */
public class k {
    private static final k INSTANCE = new k();

    private OkHttpClient client;

    public static k a() {
        return INSTANCE;
    }

    public synchronized OkHttpClient b() {
        if (client == null) {
            client = OkHttpClientFactory.createHttpClientBuilder(Runtime.getInstance().getContext()).build();
        }
        return client;
    }
}
