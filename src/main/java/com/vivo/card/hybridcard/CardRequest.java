package com.vivo.card.hybridcard;

import org.json.JSONObject;

/** A card message as the services handle it: the calling card, the api method, and its result callback. */
public class CardRequest {
    private final String appId;
    private final String method;
    private final JSONObject extras;
    private final long timeout;
    private CardCallback callback;

    public CardRequest(CardMessage message) {
        this.appId = message.getPackageName();
        this.method = message.getMethod();
        this.extras = message.getExtra();
        this.timeout = message.getTimeoutMillis();
    }

    public String getAppId() {
        return appId;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public long getTimeout() {
        return timeout;
    }

    public CardCallback getCallback() {
        return callback;
    }

    public void setCallback(CardCallback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "CardRequest { appId = " + appId + ", method = " + method + " }";
    }
}
