/*
 * Callbacks for a box ad's lifecycle; clicks carry a BoxItemInfo and failures a VivoAdError.
 */
package com.vivo.mobilead.unified.box;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoBoxListener {

    public void onAdReady();

    public void onAdShow();

    public void onAdClick(final BoxItemInfo boxItemInfo);

    public void onAdClose();

    public void onAdFailed(VivoAdError error);
}
