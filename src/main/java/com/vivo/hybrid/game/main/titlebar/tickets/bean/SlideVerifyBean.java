package com.vivo.hybrid.game.main.titlebar.tickets.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * Result of the slide-verification check built by SlideVerifyResponseParser. shouldVerify defaults
 * to false and is set to false for response code 0 and true for code 30002. sdkUrl and sdkParams
 * are filled only from the 30002 payload.
 */
public class SlideVerifyBean extends BaseEntity {

    //是否需要滑动验证
    boolean shouldVerify = false;
    String sdkUrl;
    String sdkParams;

    public boolean isShouldVerify() {
        return shouldVerify;
    }

    public void setShouldVerify(boolean shouldVerify) {
        this.shouldVerify = shouldVerify;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public void setSdkUrl(String sdkUrl) {
        this.sdkUrl = sdkUrl;
    }

    public String getSdkParams() {
        return sdkParams;
    }

    public void setSdkParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }
}
