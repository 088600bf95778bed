/*
 * Callbacks a caller implements to follow an interstitial click-eye ad through load result, show,
 * click, skip, time-out, animation start and end, and close.
 */
package com.vivo.mobilead.unified.clickeye;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;

public interface UnifiedInsertClickEyeAdListener {

    int TYPE_INSERT = 0;

    int TYPE_CLICK_EYE = 1;

    void onAdShow();

    void onAdClick(int method, ClickInfo clickInfo);

    void onAdFailed(VivoAdError error);

    void onAdReady();

    void onAdTimeOver();

    void onAdSkip();

    void onAnimationStart();

    void onAnimationEnd();

    void onClickEyeClose();

}
