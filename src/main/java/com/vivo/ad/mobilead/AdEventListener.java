/*
 * Callbacks reporting an ad's lifecycle: loaded or failed with an error, opened, closed, clicked
 * with details, and exposed.
 */
package com.vivo.ad.mobilead;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.listener.ClickInfo;

/**
 * 广告事件回调
 */
public interface AdEventListener {


    void onADReceive();

    void onNoAD(AdError error);


    void onADOpened();

    /**
     * 广告打开后，广告被关闭，使用回调通知用户
     */
    void onADClosed();

    void onADClicked(ClickInfo info);

    void onADExposure();
}
