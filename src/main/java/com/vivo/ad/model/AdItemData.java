package com.vivo.ad.model;

/**
 * The ad source type and session of an ad item.
 */
public class AdItemData {

    private int adSourceType;
    private String sessionId;

    public int getAdSourceType() {
        return adSourceType;
    }

    public String getSessionId() {
        return sessionId;
    }
}
