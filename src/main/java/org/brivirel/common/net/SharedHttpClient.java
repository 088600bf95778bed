package org.brivirel.common.net;

import okhttp3.OkHttpClient;

import org.brivirel.runtime.Runtime;

/** The platform's shared HTTP client: getInstance() is the holder, getClient() the client, made on first use. */
public class SharedHttpClient {
    private static final SharedHttpClient INSTANCE = new SharedHttpClient();

    private OkHttpClient client;

    public static SharedHttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = OkHttpClientFactory.createHttpClientBuilder(Runtime.getInstance().getContext()).build();
        }
        return client;
    }
}
