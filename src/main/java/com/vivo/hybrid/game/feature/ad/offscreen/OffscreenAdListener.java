/*
 * Declares a single no-argument callback for one offscreen insert-ad notification.
 */
package com.vivo.hybrid.game.feature.ad.offscreen;

public interface OffscreenAdListener {
    void onOffscreenInsertAdShowNotInit();
}
