package com.vivo.hybrid.ad.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.hybrid.ad.feed.loader.FeedAdData;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProvider;
import com.vivo.hybrid.ad.feed.widget.position.AppInfoPosition;
import com.vivo.hybrid.ad.feed.widget.position.PrivacyPosition;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;

/**
 * 信息流广告组件: the feed ad (ad-item) of a page. Its children's views go into the SDK's native
 * ad container; once shown it binds the ad (adid) that the app loaded, with its areas (install
 * button, video, logo, privacy), through the "FeedAd" provider.
 */
public class Ad extends Container implements org.brivirel.component.a_2.RootAdContainer {
    /** The install (download button) area of the ad; the bind reports read its styles. */
    public Component installArea;
    private Component videoArea;
    private Component logoArea;
    private final Set<Component> iconAreas = new HashSet<>();

    private final AppInfoPosition appInfoPosition;
    private final PrivacyPosition privacyPosition;
    private String adId;
    private String closePosition;
    private boolean closed;
    private boolean bound;

    public Ad(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
        appInfoPosition = new AppInfoPosition(this);
        privacyPosition = new PrivacyPosition(this);
    }

    @Override
    protected View createViewImpl() {
        FeedAdContainer container = new FeedAdContainer(mContext);
        container.setComponent(this);
        container.setLayoutParams(generateDefaultLayoutParams());
        return container;
    }

    @Override
    public void addChild(Component child, int index) {
        super.addChild(child, index);
        // The children show inside the SDK's native container, which takes the ad's clicks.
        View childView = child == null ? null : child.getHostView();
        if (childView != null && hostView instanceof FeedAdContainer) {
            ViewGroup nativeContainer = ((FeedAdContainer) hostView).getVivoNativeAdContainer();
            if (nativeContainer != null && childView.getParent() != nativeContainer) {
                ((ViewGroup) childView.getParent()).removeView(childView);
                nativeContainer.addView(childView);
                child.onHostViewAttached(nativeContainer);
            }
        }
    }

    @Override
    protected boolean setAttribute(String attribute, Object value) {
        switch (attribute) {
            case "adid":
            case "adId":
                String newAdId = Attributes.getString(value);
                if (!TextUtils.equals(adId, newAdId)) {
                    adId = newAdId;
                    bound = false;
                    bindWhenShown();
                }
                return true;
            case "closePosition":
                closePosition = Attributes.getString(value);
                return true;
            case "appInfoAreaX":
            case "appInfoAreaY":
            case "appInfoAreaLines":
                appInfoPosition.applyAttribute(mHapEngine, attribute, value);
                return true;
            case "privacyAreaX":
            case "privacyAreaY":
                privacyPosition.applyAttribute(mHapEngine, attribute, value);
                return true;
            default:
                return super.setAttribute(attribute, value);
        }
    }

    @Override
    public void onHostViewAttached(ViewGroup container) {
        super.onHostViewAttached(container);
        bindWhenShown();
    }

    /** The bind waits for the page to add the ad's areas: it runs after the current layout pass. */
    private void bindWhenShown() {
        if (hostView != null && !TextUtils.isEmpty(adId)) {
            hostView.post(this::bindAd);
        }
    }

    /** Registers the ad's areas for the ad loaded under adid; the provider reports and notifies. */
    void bindAd() {
        if (bound || TextUtils.isEmpty(adId) || hostView == null) {
            return;
        }
        FeedAdDataProvider provider =
                (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
        if (provider == null) {
            notifyError(2000, "feed ad provider not found");
            return;
        }
        installArea = null;
        videoArea = null;
        logoArea = null;
        iconAreas.clear();
        collectAreas(this);
        bound = true;
        provider.registerClickableAreas(mContext, adId, this, iconAreas, installArea, videoArea,
                logoArea, null, null, closePosition, appInfoPosition, privacyPosition);
    }

    private void collectAreas(Container container) {
        for (Component child : container.getChildren()) {
            if (child instanceof org.brivirel.component.a_2.InstallArea) {
                installArea = child;
            } else if (child instanceof org.brivirel.component.a_2.VideoArea) {
                videoArea = child;
            } else if (child instanceof org.brivirel.component.a_2.LogoArea) {
                logoArea = child;
            }
            if (child instanceof Container) {
                collectAreas((Container) child);
            }
        }
    }

    /** The id of the ad bound to this component. */
    @Override
    public String getAdId() {
        return adId;
    }

    private FeedAdData getAdData() {
        FeedAdDataProvider provider =
                (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
        return provider == null || TextUtils.isEmpty(adId) ? null : provider.getAdData(adId);
    }

    public String getAdUnitId() {
        FeedAdData adData = getAdData();
        return adData == null ? null : adData.getAdUnitId();
    }

    /** The ad's creative style: the material mode of its response. */
    public String getAdStyle() {
        FeedAdData adData = getAdData();
        NativeResponseExt response = adData == null ? null : adData.getNativeResponse();
        return response == null ? null : String.valueOf(response.getMaterialMode());
    }

    /** The ad's material id: the SDK's native response carries none, so the reports go without. */
    public String getMaterialId() {
        return null;
    }

    public String getRequestId() {
        FeedAdData adData = getAdData();
        return adData == null ? null : adData.getRequestId();
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** The app's error listener of the ad-item gets the code and message. */
    public void notifyError(int errorCode, String errorMsg) {
        org.brivirel.component.c.ComponentCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("errCode", errorCode);
        params.put("errMsg", errorMsg);
        callback.onJsEventCallback(getPageId(), getRef(), "error", this, params, null);
    }

    @Override
    public void destroy() {
        super.destroy();
        FeedAdDataProvider provider =
                (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
        if (provider != null) {
            provider.onComponentDestroy(adId, this);
        }
        if (hostView instanceof FeedAdContainer) {
            ((FeedAdContainer) hostView).destroy();
        }
    }
}
