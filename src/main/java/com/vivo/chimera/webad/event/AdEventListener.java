/*
 * Listener contracts for ad outcomes: one shared error callback, plus ready and close callbacks
 * for interstitial and video ads.
 */
package com.vivo.chimera.webad.event;

public interface AdEventListener {

    void onError(int errorCode, String errorMsg);

    interface InsertAdEvent extends AdEventListener {
        void onAdReady();

        void onAdClosed();
    }

    interface VideoAdEvent extends AdEventListener {
        void onAdReady();

        void onAdClose(boolean ended);
    }

}
