package com.vivo.hybrid.game.runtime.hapjs.common.net;

import com.vivo.hybrid.game.feature.InspectorHttpConfig;
import com.vivo.logging.LogUtils;

import okhttp3.OkHttpClient;

/**
 * The game runtime's network settings: the one shared OkHttpClient (that of InspectorHttpConfig,
 * so every request goes through the same DNS and interceptors) and the log of each address a
 * feature reaches.
 */
public class HttpConfig {
    private static final String TAG = "HttpConfig";

    private static class Holder {
        private static final HttpConfig INSTANCE = new HttpConfig();
    }

    public static HttpConfig get() {
        return Holder.INSTANCE;
    }

    private HttpConfig() {
    }

    public OkHttpClient getOkHttpClient() {
        return InspectorHttpConfig.get().getOkHttpClient();
    }

    /** Records that the caller named by tag reaches url. */
    public void reportNetwork(String tag, String url) {
        LogUtils.logInfo(TAG, tag + " request network: " + url);
    }
}
