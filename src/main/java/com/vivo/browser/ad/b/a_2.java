package com.vivo.browser.ad.b;

import java.util.List;

/**
 * Listener of a native ad load of the browser's ad SDK.
 */
public interface a_2 {
    void onADLoaded(List<b_2> adList);

    void onNoAD(com.vivo.browser.ad.a.a_2 adError);
}
