/*
 * Callbacks through which a banner tells the app that an ad was received, missing, exposed,
 * clicked or closed.
 */
package com.vivo.ad.banner;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.listener.ClickInfo;

public interface BannerAdListener {
    public void onADClicked(ClickInfo clickInfo);

    public void onADClosed();

    public void onADExposure();

    public void onADReceive();

    public void onNoAD(AdError adError);
}
