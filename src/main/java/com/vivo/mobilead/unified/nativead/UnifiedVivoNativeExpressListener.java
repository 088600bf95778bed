/*
 * Defines the callbacks through which a caller follows one express ad. onAdReady delivers the
 * view, then shows, clicks and closes are reported on that view, and onAdFailed ends the load with
 * an error.
 */
package com.vivo.mobilead.unified.nativead;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Unified原生渲染广告事件监听类
 */
public interface UnifiedVivoNativeExpressListener {
    void onAdReady(VivoNativeExpressView view);

    void onAdShow(VivoNativeExpressView view);

    void onAdClose(VivoNativeExpressView view);

    /**
     * clickInfo is null unless the ad item requires click info.
     */
    void onAdClick(VivoNativeExpressView view, ClickInfo clickInfo);

    void onAdFailed(VivoAdError error);
}
