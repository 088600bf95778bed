/*
 * Shared failure callback; both native listener interfaces extend it to receive onNoAD with an
 * AdError.
 */
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

public interface NativeListener {
    void onNoAD(AdError adError);
}
