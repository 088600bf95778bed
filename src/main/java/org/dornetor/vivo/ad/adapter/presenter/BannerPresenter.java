/*
 * Drives a banner ad inside the hybrid runtime page. The constructor only prepares request params
 * and an empty BannerFlameLayout, and nothing is requested until show(). A show that finds no live
 * banner in state 2 or 3 attaches the container to the page's content view and starts a
 * VivoBannerAd load. The SDK then calls onAdReady to place the ad view and onAdShow to answer the
 * pending callback. Later shows and hides only toggle container visibility, while failure, close
 * and destroy tear down the banner and its container link, so after a failure or close the next
 * show reloads.
 */
package org.dornetor.vivo.ad.adapter.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.ApiResult;
import org.brivirel.bridge.HybridView;
import org.dornetor.features.ad.reward.BannerAd.AdLayoutParams;
import org.brivirel.render.RootView;
import org.brivirel.render.vdom.DocComponent;
import org.brivirel.render.vdom.VDocument;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.data.AdReportHelper;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BannerParams;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.views.BannerFlameLayout;

/**
 * Acts as its own IAdListener, so every VivoBannerAd it creates reports back into the onAd methods
 * below. state follows the BasePresenter codes, and errorReported limits each load to a single
 * request-success or request-failure report.
 */
public class BannerPresenter extends BasePresenter<BannerParams> implements IAdListener {
    /**
     * 广告参数
     */
    private BannerAdParams adParams;

    /**
     * bannerAd
     */
    private VivoBannerAd bannerAd;

    /**
     * Banner广告容器
     */
    private BannerFlameLayout adContainer;

    /**
     * Banner广告布局的事件回调
     */
    private AdEvent.BannerAdEvent adEvent;

    /**
     * show回调
     */
    private AdCallback pendingCallback;

    /**
     * Banner广告布局属性
     */
    private AdLayoutParams adLayout;

    /**
     * Activity的根布局
     */
    private ViewGroup contentView = null;

    /**
     * 本次加载是否已上报过结果
     */
    private boolean errorReported = false;

    /**
     * The layout arrives as BasePresenter's extraEvent and is read back in buildAdParams. adEvent,
     * adParams and adContainer are set from inside the super constructor, so those fields must
     * keep no initializers, which would run afterwards and overwrite them.
     */
    public BannerPresenter(Activity activity, BaseParams.Builder adParamsBuilder, AdLayoutParams AdLayout, AdEvent.BannerAdEvent adEvent) {
        super(activity, adParamsBuilder, adEvent, AdLayout);
    }

    @Override
    protected void bindEvent(Object iEvent) {
        if (iEvent instanceof AdEvent.BannerAdEvent) {
            this.adEvent = (AdEvent.BannerAdEvent)iEvent;
        } else {
            SdkLogger.debug("BannerAdPresenter", "iEvent is not instanceof IAdEvent.IBannerAdEvent");
        }
    }

    @Override
    protected void buildAdParams() {
        if (adParamsBuilder != null) {
            // Params are built once here, and every later reload reuses this same adParams object.
            adParams = new BannerParams(adParamsBuilder).build();
            // The container exists before any load so that show, hide and layout updates have a
            // view to act on; it gets a parent only in loadBannerAd.
            this.adContainer = new BannerFlameLayout(activity);
            this.adContainer.setIBannerAdEvent(adEvent);
        }

        if (adParams == null) {
            SdkLogger.debug("BannerAdPresenter", "createAdInstance: mBannerAdParams is null");
        }

        // Only an AdLayoutParams extra is used; anything else leaves adLayout null until
        // updateLayout supplies one.
        if (this.extraEvent instanceof AdLayoutParams) {
            this.adLayout = AdDataUtils.adjustAdConfigToScreen((AdLayoutParams)this.extraEvent, activity);
        }
    }

    @Override
    protected void createAdInstance() {
        // No SDK object is created yet; the first show builds and loads the banner because
        // needsReload finds bannerAd null.
        state = 0;
    }

    /**
     * 隐藏Banner广告
     * @param callback
     */
    public void hide(AdCallback callback) {
        // Returns without calling the callback when destroyed or never initialized, so the caller
        // gets no answer in those cases.
        if (destroyed || activity == null) {
            return;
        }
        SdkLogger.debug("BannerAdPresenter", "hide");
        executeHide(callback);
    }

    /**
     * 展示Banner广告
     * @param callback
     */
    public void show(AdCallback callback) {
        if (destroyed || activity == null) {
            return;
        }
        // Stored so that onAdShow or onAdFailed can answer it later when this show triggers a
        // load.
        pendingCallback = callback;
        SdkLogger.debug("BannerAdPresenter", "show");
        executeShow();
    }

    /**
     * destroy Banner Ad
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        SdkLogger.debug("BannerAdPresenter", "destroyAd");
        // Set first so that onAdShow, onAdFailed and onAdReady return early if they arrive during
        // or after teardown.
        destroyed = true;

        // 释放持有数据
        adLayout = null;
        // Cleared before executeDestroy, so nothing below can notify the page any more.
        adEvent = null;

        executeDestroy();
    }

    /**
     * 更新Banner广告布局属性
     * @param adConfig 广告布局
     */
    public void updateLayout(AdLayoutParams adConfig) {
        if (destroyed) {
            return;
        }
        // The adjusted layout is kept in adLayout, so later reloads, which re-add the container,
        // reuse it.
        applyLayoutParams(adConfig);
    }

    @Override
    public void onAdShow() {
        SdkLogger.debug("BannerAdPresenter", "onAdShow");
        if (destroyed) {
            return;
        }
        if (adEvent == null) {
            SdkLogger.debug("BannerAdPresenter", "onAdShow: mIBannerAdEvent == null");
            notifyFailure(pendingCallback);
            return;
        }
        // Moves the container above page views added after it. Example: with 5 children and the
        // container at index 2, 2 < 4, so it is brought to the top.
        if (contentView != null && contentView.indexOfChild(adContainer) < contentView.getChildCount() - 1) {
            contentView.bringChildToFront(adContainer);
        }
        notifySuccess(pendingCallback);
        state = 2;

        // Reported only once per load: loadBannerAd resets errorReported, and a failure after a
        // shown banner is not reported again.
        if (!errorReported) {
            AdReportHelper.reportAdRequest(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(), "bannerAd");
            errorReported = true;
        }
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        SdkLogger.debug("BannerAdPresenter", "onAdFailed");
        if (destroyed) {
            return;
        }
        // The failed banner and its attached container are released first, so needsReload sees
        // bannerAd null and the next show starts a fresh load.
        destroyBannerAd();
        detachAdView();

        // With a null error, neither the event nor pendingCallback is notified, yet the callback
        // is still dropped and state becomes 5.
        if (vivoAdError != null) {
            AdDataUtils.sendErrorCallback(vivoAdError.mErrorCode, vivoAdError.mErrorMsg, adEvent, pendingCallback);

            if (!errorReported) {
                AdReportHelper.reportAdRequestFailed(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(), "bannerAd", vivoAdError.mErrorCode, vivoAdError.mErrorMsg);
                errorReported = true;
            }
        }
        pendingCallback = null;
        state = 5;
    }

    @Override
    public void onAdReady() {
        SdkLogger.debug("BannerAdPresenter", "onAdReady");
        if (destroyed) {
            return;
        }
        // Copied to a local so the checks and getAdView below work on one instance.
        VivoBannerAd vivoBanner = this.bannerAd;
        if (vivoBanner == null) {
            SdkLogger.debug("BannerAdPresenter", "onAdReady:mVivoBanner == null");
            state = 5;
            notifyFailure(pendingCallback);
            return;
        }
        if (adContainer == null) {
            SdkLogger.debug("BannerAdPresenter", "onAdReady:mBannerAdContainer == null");
            state = 5;
            notifyFailure(pendingCallback);
            return;
        }
        View adView = vivoBanner.getAdView();
        // Clearing first keeps a repeated onAdReady from stacking a second ad view in the
        // container.
        adContainer.removeAllViews();
        adContainer.setIBannerAdEvent(adEvent);
        if (adView != null) {
            adContainer.addView(adView);
        }

        if (adEvent == null) {
            SdkLogger.debug("BannerAdPresenter", "onAdReady: mIBannerAdEvent == null");
            return;
        }
        // The event's onReady fires once the view is in place, and the pending callback waits for
        // onAdShow. State 1 is set only when adEvent exists.
        adEvent.onReady();
        state = 1;

    }

    @Override
    public void onAdClick(ClickInfo clickInfo) {
        SdkLogger.debug("BannerAdPresenter", "onAdClick");
    }

    @Override
    public void onAdClosed() {
        SdkLogger.debug("BannerAdPresenter", "onAdClosed");
        // Runs before the destroyed check, so a close that arrives after destroy() still releases
        // the SDK banner.
        destroyBannerAd();

        if (destroyed) {
            return;
        }

        detachAdView();
        if (adEvent == null) {
            SdkLogger.debug("BannerAdPresenter", "onAdClosed: mIBannerAdEvent == null");
            return;
        }
        adEvent.onClose();
        // State 4 is set only when adEvent exists; otherwise the state is unchanged, but bannerAd
        // is already null, so the next show still reloads.
        state = 4;
    }

    private void executeHide(AdCallback callback) {
        if (destroyed || callback == null) {
            return;
        }
        SdkLogger.debug("BannerAdPresenter", "executeHideAd");
        final AdEvent.BannerAdEvent firedEvent = adEvent;
        if (firedEvent == null) {
            SdkLogger.debug("BannerAdPresenter", "hide: mIBannerAdEvent == null");
            callback.onResult(ApiResult.FAILURE);
            return;
        }
        if (adContainer == null) {
            SdkLogger.debug("BannerAdPresenter", "hide: mBannerAdContainer == null");
            callback.onResult(ApiResult.FAILURE);
            return;
        }
        // INVISIBLE keeps the container's slot in the layout, and state 3 lets a later show make
        // it visible again without reloading.
        adContainer.setVisibility(View.INVISIBLE);
        callback.onResult(ApiResult.SUCCESS);
        state = 3;
    }

    private void executeShow() {
        if (destroyed) {
            notifyFailure(pendingCallback);
            return;
        }
        SdkLogger.debug("BannerAdPresenter", "executeShowAd");
        // On reload, pendingCallback is answered later by the SDK callbacks, or by loadBannerAd
        // when it cannot load.
        if (needsReload()) {
            loadBannerAd();
            return;
        }
        final AdEvent.BannerAdEvent currentEvent = adEvent;
        if (currentEvent == null) {
            SdkLogger.debug("BannerAdPresenter", "show: mIBannerAdEvent == null");
            notifyFailure(pendingCallback);
            return;
        }
        if (adContainer == null) {
            SdkLogger.debug("BannerAdPresenter", "show: mBannerAdContainer == null");
            notifyFailure(pendingCallback);
            return;
        }

        // Reached only with a live banner in state 2 or 3, so showing just makes the container
        // visible again.
        adContainer.setVisibility(View.VISIBLE);
        notifySuccess(pendingCallback);
        state = 2;
    }

    private void executeDestroy() {
        SdkLogger.debug("BannerAdPresenter", "executeDestroyAd");
        // The banner is destroyed and the container detached while adContainer is still set; only
        // then are the references and base fields dropped.
        destroyBannerAd();
        detachAdView();

        adContainer = null;
        contentView = null;
        release();
    }

    private void destroyBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    private void detachAdView() {
        if (adContainer == null) {
            SdkLogger.debug("BannerAdPresenter", "detachAdView: mBannerAdContainer == null");
            return;
        }
        adContainer.setIBannerAdEvent(null);
        adContainer.removeAllViews();
        ViewParent parent = adContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adContainer);
        }
    }

    // 未创建广告，或当前既非隐藏也非展示状态时需要重新加载
    private boolean needsReload() {
        // Either object missing means there is nothing attached to show, for example before the
        // first show or after a failure or close.
        if (bannerAd == null || adContainer == null) {
            return true;
        }
        // Example: state 1 (ready but never shown) or state 4 (closed) forces a new load, while
        // state 2 or 3 just toggles visibility.
        if (state != 3 && state != 2) {
            return true;
        }
        return false;
    }

    private void applyLayoutParams(AdLayoutParams adConfig) {
        // The raw config is adjusted to the screen each time, the same way buildAdParams adjusts
        // the constructor's layout.
        adLayout = AdDataUtils.adjustAdConfigToScreen(adConfig, activity);

        if (adContainer != null) {
            adContainer.setLayoutParams(buildLayoutParams());
        }
    }

    private void loadBannerAd() {
        SdkLogger.debug("BannerAdPresenter", "createAndLoadBannerAd");

        // Banners load only inside a RuntimeActivity. Otherwise the pending show fails at once.
        if (activity instanceof RuntimeActivity) {
            RuntimeActivity runtimeActivity = (RuntimeActivity)activity;
            HybridView hybridView = runtimeActivity.getHybridView();

            if (hybridView != null) {
                View rootView = hybridView.getWebView();
                if (rootView instanceof RootView) {
                    VDocument vDocument = ((RootView)rootView).getDocument();
                    if (vDocument != null) {
                        DocComponent docComponent = vDocument.getComponent();
                        if (docComponent != null) {
                            // The page's content view is found through HybridView, RootView,
                            // VDocument and DocComponent; a miss at any step leaves contentView at
                            // its previous value.
                            contentView = docComponent.getContentView();
                        }
                    }
                }
            }

            if (contentView == null) {
                SdkLogger.debug("BannerAdPresenter", "mContentView == null");
                notifyFailure(pendingCallback);
                return;
            }

            // Removing first keeps the container from being added twice, since addView throws for
            // a child that already has a parent.
            contentView.removeView(adContainer);

            adContainer.setVisibility(View.VISIBLE);
            adContainer.setIBannerAdEvent(adEvent);
            // Attached with the current layout before the load starts, so the SDK's ad view lands
            // in a container that is already placed.
            contentView.addView(adContainer, buildLayoutParams());

            // Any previous banner is destroyed before its replacement is created, so only one
            // VivoBannerAd reports to this listener at a time.
            destroyBannerAd();
            bannerAd = new VivoBannerAd(activity, adParams, this);
            bannerAd.load();
            // Reset per load so that the outcome of this request is reported once.
            errorReported = false;
        } else {
            SdkLogger.debug("BannerAdPresenter", "createAndLoadBannerAd: activity is not instanceof RuntimeActivity");
            notifyFailure(pendingCallback);
        }
    }

    /**
     * Starts from WRAP_CONTENT, and Integer.MIN_VALUE marks a field as unset. Example: left 20,
     * top MIN_VALUE, width 300 and height MIN_VALUE give leftMargin 20, topMargin 0, width 300 and
     * a wrapped height.
     */
    private RelativeLayout.LayoutParams buildLayoutParams() {
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (AdDataUtils.isValidAdConfig(adLayout)) {
            if (adLayout != null) {
                if (adLayout.getLeft() != Integer.MIN_VALUE) {
                    layoutParams.leftMargin = adLayout.getLeft();
                }
                if (adLayout.getTop() != Integer.MIN_VALUE) {
                    layoutParams.topMargin = adLayout.getTop();
                }
                if (adLayout.getWidth() != Integer.MIN_VALUE) {
                    layoutParams.width = adLayout.getWidth();
                }
                if (adLayout.getHeight() != Integer.MIN_VALUE) {
                    layoutParams.height = adLayout.getHeight();
                }
            }
        } else {
            // Without a valid config, the banner keeps its wrapped size and is pinned to the
            // parent's bottom edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        return layoutParams;
    }

}
