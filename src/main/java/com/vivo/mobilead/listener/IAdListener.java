package com.vivo.mobilead.listener;

import com.vivo.mobilead.model.VivoAdError;

public interface IAdListener {

    void onAdReady();

    void onAdShow();

    void onAdClick(ClickInfo clickInfo);

    void onAdClosed();

    void onAdFailed(VivoAdError error);
}
