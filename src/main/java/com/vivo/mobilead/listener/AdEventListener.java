package com.vivo.mobilead.listener;

import com.vivo.mobilead.util.NativeAdParams2;

/**
 * Receives the load result of one ad source, success or failure, as a NativeAdParams2.
 */
public interface AdEventListener {

    void onResult(NativeAdParams2 result);

    /**
     * The same result as a bidding format tells it.
     */
    default void onBidResult(NativeAdParams2 result) {
        onResult(result);
    }
}
