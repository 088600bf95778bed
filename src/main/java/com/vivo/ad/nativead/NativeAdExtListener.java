/*
 * Callback contract for the extended native ad flow, handing NativeResponseExt items back on load,
 * show, click and close.
 */
package com.vivo.ad.nativead;

import com.vivo.mobilead.listener.ClickInfo;

import java.util.List;

public interface NativeAdExtListener extends NativeListener {
    void onADLoaded(List<NativeResponseExt> list);

    void onAdClose(NativeResponseExt nativeResponseExt);

    void onAdShow(NativeResponseExt nativeResponseExt);

    void onClick(NativeResponseExt nativeResponseExt, ClickInfo clickInfo);
}
