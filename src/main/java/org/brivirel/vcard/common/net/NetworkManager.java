package org.brivirel.vcard.common.net;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The cards' network: set up once for the host (User-Agent and client), and the cancelling of the
 * requests of a card (requests are tagged with the card they are made for) or of all cards.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    private volatile boolean initialized;

    private static class Holder {
        static final NetworkManager INSTANCE = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        NetworkInitializer.init();
        HttpClientManager.getInstance();
        initialized = true;
        CardLogger.info(TAG, "init");
    }

    /** Cancels every request of the cards. */
    public void release() {
        if (!initialized) {
            return;
        }
        HttpClientManager.getInstance().getClient().dispatcher().cancelAll();
        initialized = false;
    }

    /** Cancels the queued and running requests tagged with that card. */
    public static void cancelRequests(Object tag) {
        if (tag == null || !getInstance().initialized) {
            return;
        }
        OkHttpClient client = HttpClientManager.getInstance().getClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        NetworkStatistics.getInstance().clear(tag);
    }
}
