package com.vivo.mobilead.manager;

import com.vivo.mobilead.model.AdRequestData;

/**
 * Holds the ad strategy last received from the server (sources per position, timeouts, test
 * toasts). Until a strategy has been received there is none, and the SDK's loaders report that no
 * ad config was obtained.
 */
public class AdManagerHolder {

    private volatile AdRequestData requestData;

    private static class InstanceHolder {
        private static final AdManagerHolder INSTANCE = new AdManagerHolder();
    }

    public static AdManagerHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdManagerHolder() {
    }

    /**
     * Stores a parsed strategy; the strategy parser is its writer.
     */
    public void setRequestData(AdRequestData requestData) {
        this.requestData = requestData;
    }

    public AdRequestData getRequestData() {
        return requestData;
    }

    public AdRequestData getLastRequestData() {
        return requestData;
    }

    public AdRequestData getAdRequestData() {
        return requestData;
    }
}
