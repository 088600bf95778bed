/*
 * Read-only view of one loaded native ad in the basic flow, covering its text, image and icon
 * URLs, price fields and app info. It also has onClicked, which takes the click coordinates, and
 * onExposure.
 */
package com.vivo.ad.nativead;

import android.graphics.Bitmap;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.view.IActionView;

public interface NativeResponse {
    int getAPPStatus();

    IActionView getActionView();

    Bitmap getAdLogo();

    int getAdType();

    AppElement getAppMiitInfo();

    String getBtnText();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getPrice();

    String getPriceLevel();

    String getTitle();

    boolean isGifIconUrl();

    void onClicked(int x, int y);

    void onExposure();
}
