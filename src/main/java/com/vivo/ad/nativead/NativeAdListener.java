/*
 * Load callback that receives NativeResponse items; failures arrive through the inherited onNoAD.
 */
package com.vivo.ad.nativead;

import java.util.List;

public interface NativeAdListener extends NativeListener {
    void onADLoaded(List<NativeResponse> list);
}
