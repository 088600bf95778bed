package com.vivo.mobilead.web;

/**
 * A view that records when the user last touched it or pressed a key in it.
 */
public interface HybridMessage {

    /**
     * The time of the last touch or key event, in milliseconds since the epoch.
     */
    long getDispatchTouchTime();
}
