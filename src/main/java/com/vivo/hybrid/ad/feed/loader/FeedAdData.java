package com.vivo.hybrid.ad.feed.loader;

import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.ad.view.IActionView;
import com.vivo.hybrid.ad.feed.widget.Ad;

/**
 * One loaded feed ad: the SDK response with the ids it was loaded under (set by the pre-loaders),
 * what FeedAdJsonBuilder sent to JS (button text, privacy, dynamic effect) and, once bound, the ad
 * component with its ref, page id and page path and which areas it shows.
 */
public class FeedAdData {
    private String adId;
    private String adUnitId;
    private String requestId;
    private long loadTime;
    private NativeResponseExt nativeResponse;

    private String clickBtnText;
    private boolean hasPrivacy;
    private boolean dynamicEffect;

    private Ad ad;
    private int ref;
    private int pageId;
    private String pagePath;
    private String channel;
    private boolean hasAnimationArea;
    private boolean hasTextArea;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The feed ad position the ad was loaded for (its ad unit id).
     */
    public String getFeedAdId() {
        return adUnitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public NativeResponseExt getNativeResponse() {
        return nativeResponse;
    }

    public void setNativeResponse(NativeResponseExt nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    public void setClickBtnText(String clickBtnText) {
        this.clickBtnText = clickBtnText;
    }

    /**
     * The text of the install button, the same as was sent to JS.
     */
    public String getInstallInfo() {
        return clickBtnText;
    }

    public void setHasPrivacy(boolean hasPrivacy) {
        this.hasPrivacy = hasPrivacy;
    }

    public boolean getPrivacy() {
        return hasPrivacy;
    }

    public void setDynamicEffect(boolean dynamicEffect) {
        this.dynamicEffect = dynamicEffect;
    }

    public boolean getDynamicEffect() {
        return dynamicEffect;
    }

    public void setHasAnimationArea(boolean hasAnimationArea) {
        this.hasAnimationArea = hasAnimationArea;
    }

    public void setHasTextArea(boolean hasTextArea) {
        this.hasTextArea = hasTextArea;
    }

    /**
     * The dynamic effect is used when the ad has one and the component shows an animation area.
     */
    public boolean isUseDynamicEffect() {
        return dynamicEffect && hasAnimationArea;
    }

    /**
     * The privacy details are used when the ad has them and the component shows a text area.
     */
    public boolean isUsePrivacy() {
        return hasPrivacy && hasTextArea;
    }

    public boolean hasActionView() {
        return nativeResponse != null && nativeResponse.getActionView() != null;
    }

    /**
     * An app ad (a download or an app appointment, the ad types with app details).
     */
    public boolean isAppAd() {
        if (nativeResponse == null) {
            return false;
        }
        int adType = nativeResponse.getAdType();
        return adType == 2 || adType == 5 || adType == 6 || adType == 9 || adType == 12;
    }

    public void stopAnimation() {
        IActionView actionView = nativeResponse == null ? null : nativeResponse.getActionView();
        if (actionView != null && actionView.isAnimating()) {
            actionView.cancelAnimation();
        }
    }

    /**
     * Releases the SDK response (its views, listeners and video) and the bound component; the data
     * is not used again afterwards.
     */
    public void destroy() {
        stopAnimation();
        if (nativeResponse != null) {
            nativeResponse.destroy();
            nativeResponse = null;
        }
        ad = null;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Whether the ad's download status is watched: true once the ad is bound to a component.
     */
    public boolean getReportInfo() {
        return ad != null;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getChannel() {
        return channel;
    }
}
