/*
 * Drives one banner ad inside a hybrid app page. It builds request parameters and a container
 * view, and on the first show it attaches the container to the page's decor layout and starts an
 * SDK load. The SDK answers through the IAdListener methods (ready, show, failed, click, closed),
 * which fill the container, pass events to the page's BannerAdEvent and record progress with
 * setState. The shared state value lets later show and hide calls only toggle visibility instead
 * of reloading. The callback stored by showAd is answered by whichever SDK callback arrives, and
 * after destroyAd most calls return early.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.BannerAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdReportHelper;
import com.vivo.hybrid.ad.adapter.views.BannerFlameLayout;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.UUID;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.render.DecorLayout;
import org.brivirel.render.RootView;
import org.brivirel.render.vdom.DocComponent;
import org.brivirel.render.vdom.VDocument;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;

public class BannerAdPresenter extends BaseAdPresenter<BannerAdParamsProvider> implements IAdListener {
    private static final String TAG = "BannerAdPresenter";

    private VivoBannerAd bannerAd;
    private BannerAdParams bannerAdParams;
    private BannerFlameLayout bannerContainer;
    private AdEvent.BannerAdEvent bannerEvent;
    /**
     * Position and size for the container, already passed through AdDataUtils.adaptSizeInfo;
     * createLayoutParams reads it and updateAdParams replaces it.
     */
    private org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle adLayout;
    /**
     * Decor layout of the page, found by createAndLoadBannerAd; the container is added to it and
     * raised above its siblings in onAdShow.
     */
    private ViewGroup contentView = null;
    /**
     * Callback from the latest showAd, answered later by onAdReady, onAdShow or onAdFailed;
     * onAdFailed clears it.
     */
    private FeatureCallback callback;
    /**
     * Limits the request-success or request-failure report to one per load; createAndLoadBannerAd
     * resets it.
     */
    private boolean reported = false;

    public BannerAdPresenter(Activity activity, AdParamsProvider.Builder builder,
            org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle layout, AdEvent.BannerAdEvent iEvent) {
        super(activity, builder, iEvent, layout);
    }

    @Override
    protected void setEvent(Object iEvent) {
        // Only a BannerAdEvent is kept; otherwise bannerEvent stays null, and onAdShow and the
        // non-reload show path then answer the callback with an error.
        if (iEvent instanceof AdEvent.BannerAdEvent) {
            bannerEvent = (AdEvent.BannerAdEvent)iEvent;
        } else {
            Logger.log(TAG,"iEvent is not instanceof IAdEvent.IBannerAdEvent");
        }
    }

    @Override
    protected void createParams() {
        // Without an ad unit neither params nor container are created, so createAndLoadBannerAd
        // later stops at its container check.
        if (adUnit != null) {
            bannerAdParams = new BannerAdParamsProvider(adUnit).buildParams();
            bannerContainer = new BannerFlameLayout(activity);
            bannerContainer.setIBannerAdEvent(bannerEvent);
        }

        if (bannerAdParams == null) {
            Logger.log(TAG,"createAdInstance: mBannerAdParams is null");
        }
        // Size info is adapted only when the base class's event field holds a BannerStyle.
        if (event instanceof org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle){
            adLayout = AdDataUtils.adaptSizeInfo((org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle) this.event,activity);
        }
    }

    @Override
    protected void createAdInstance() {
        // Records the initial state 0; no SDK banner object exists until the first show.
        setState(0);

    }


    public void hideAd(FeatureCallback callback) {
        if (!destroyed && activity != null) {
            Logger.log(TAG,"hide");
            executeHideAd(callback);
        }
    }

    public void showAd(FeatureCallback callback) {
        if (destroyed || activity == null) {
            AdEventReporter.reportEvent(adUnit, "presenter show: mIsAdDestroy || mActivity == null", "1");
            return;
        }
        // Stored here because the answer may come much later, from an SDK callback, rather than
        // from executeShowAd itself.
        this.callback = callback;
        Logger.log(TAG,"show");
        executeShowAd();
    }

    public void destroyAd() {
        // A second call is a no-op. Clearing bannerEvent before teardown means download relays
        // that fire later find it null and stay silent.
        if (destroyed) {
            return;
        }
        Logger.log(TAG,"destroyAd");
        destroyed = true;
        adLayout = null;
        bannerEvent = null;
        executeDestroyAd();
    }

    public void updateAdParams(org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle layout) {
        if (destroyed) {
            return;
        }
        // The new layout applies at once if the container exists, otherwise on the next attach.
        refreshLayout(layout);
    }

    public int getAppDownloadState() {
        // Returns -1 when no banner object is loaded, else the SDK's own download state code.
        return bannerAd != null ? bannerAd.getAppDownloadState() : -1;
    }

    @Override
    protected String getAdTypeCode() {
        return "1";
    }

    @Override
    public void onAdShow() {
        Logger.log(TAG,"");
        // The show report is sent even after destroy; only the view and callback work below is
        // skipped.
        reportShowSuccess("1");
        if (destroyed) {
            return;
        }
        if (bannerEvent == null) {
            Logger.log(TAG,"onAdShow: mIBannerAdEvent == null");
            invokeError(callback);
            return;
        }

        // Raises the container if any child is drawn above it: with three children and the
        // container at index 1, 1 < 2, so it moves to the top. DecorLayout uses its own
        // bringChildToTop, other groups the standard bringChildToFront.
        if (contentView != null && contentView.indexOfChild(bannerContainer) < contentView.getChildCount() - 1) {
            if (contentView instanceof DecorLayout) {
                ((DecorLayout) contentView).bringChildToTop(bannerContainer);
            } else {
                contentView.bringChildToFront(bannerContainer);
            }
        }
        invokeSuccess(callback);
        setState(2);
        // reported was cleared when this load started, so the request report goes out once per
        // load even if the SDK shows again.
        if (!reported) {
            AdReportHelper.reportAdRequest(activity, adUnit == null ? "" : adUnit.getPosId(), "bannerAd");
            reported = true;
        }
    }

    @Override
    public void onAdReady() {
        //借用生命周期事件，实际是请求回来最近的时机
        reportLoadSuccess("");
        //借用生命周期事件，实际是开始调用广告展示前时机
        markShowStart();
        Logger.log(TAG,"");
        if (destroyed) {
            reportShowErrorCode("1", 2000, "ad is destroyed");
            return;
        }
        // bannerAd can already be null here if onAdClosed or onAdFailed destroyed it; state 5
        // matches what onAdFailed records.
        if (bannerAd == null) {
            Logger.log(TAG,"onAdReady:mVivoBanner == null");
            setState(5);
            invokeError(callback);
            reportShowErrorCode("1", 2000, "mVivoBanner == null");
            return;
        }

        if (bannerContainer == null) {
            Logger.log(TAG,"onAdReady:mBannerAdContainer == null");
            setState(5);
            invokeError(callback);
            reportShowErrorCode("1", 2000, "mBannerAdContainer == null");
            return;
        }

        View bannerView = bannerAd.getAdView();
        // Clearing first makes a reload replace the previous banner view instead of stacking
        // views. The event is set again because detachAdView clears it.
        bannerContainer.removeAllViews();
        bannerContainer.setIBannerAdEvent(bannerEvent);
        if (bannerView != null) {
            bannerContainer.addView(bannerView);
        }
        if (bannerEvent == null) {
            Logger.log(TAG,"onAdReady: mIBannerAdEvent == null");
            return;
        }

        // A random UUID without dashes gives a 32-character hex id. It ties together onAdLoad, the
        // stored AppInfo and every download status for this load.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        bannerEvent.onAdLoad(requestId);
        AdDataProvider provider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        // Only the concrete provider stores app info; a null or other provider stores nothing.
        if (provider instanceof AdDataProviderImpl) {
            provider.putAppInfo(requestId, bannerAd.getAppInfo());
        }
        bindDownloadListener(bannerAd, requestId);
        // State 1 is not one of the states needsReload accepts, so a showAd arriving before
        // onAdShow starts another load.
        setState(1);
    }


    @Override
    public void onAdFailed(VivoAdError error) {
//        借用生命周期事件，实际是请求回来错误时机
        if (error != null) {
            reportLoadErrorCode("",error.getErrorCode(), error.getErrorMsg());
        }
        Logger.log(TAG,"onAdFailed");
        if (destroyed) {
            return;
        }

        // The failed banner object is destroyed and the container is taken off the page, so the
        // next showAd reloads because bannerAd is null.
        destroyBannerAd();
        detachAdView();
        // A null error skips both the page error and the failure report, but the callback is still
        // dropped and the state still becomes 5.
        if (error != null) {
            AdDataUtils.reportError(error.getErrorCode(), error.getErrorMsg(), bannerEvent, callback);
            if (!reported) {
                AdReportHelper.reportAdRequestFailed(activity, adUnit == null ? "" : adUnit.getPosId(), "bannerAd", error.getErrorCode(), error.getErrorMsg());
                reported = true;
            }
        }
        callback = null;
        setState(5);
    }


    @Override
    public void onAdClick(ClickInfo clickInfo) {
        Logger.log(TAG,"");
        // Only click areas 1 and 2 pass through; any other value, or a null ClickInfo, is reported
        // as 0. The mode report is sent even without a page event.
        int clickArea = 0;
        if (bannerEvent != null) {
            if (clickInfo != null && (clickInfo.getClickArea() == 2 || clickInfo.getClickArea() == 1)) {
                clickArea = clickInfo.getClickArea();
            }
            bannerEvent.onClick(clickArea);
        }
        AdModeReporter.reportMode(adUnit, "1", clickArea);
    }

    @Override
    public void onAdClosed() {
        Logger.log(TAG,"onAdClosed");
        // Runs before the destroyed check, so the SDK object is released even after destroyAd.
        destroyBannerAd();
        if (destroyed) {
            return;
        }
        detachAdView();
        if (bannerEvent == null) {
            Logger.log(TAG,"onAdClosed: mIBannerAdEvent == null");
            return;
        }
        bannerEvent.onClose();
        // State 4 together with a null bannerAd makes the next showAd reload.
        setState(4);
    }

    /**
     * Relays each SDK download and install callback to the page as a status string tagged with
     * this load's requestId. A missing AppInfo is reported once as ERROR and no listener is set.
     * Each relay rechecks bannerEvent because destroyAd may clear it while a download runs.
     */
    private void bindDownloadListener(final VivoBannerAd banner, final String requestId) {
        if (banner == null) {
            return;
        }

        final AppInfo appInfo = banner.getAppInfo();
        if (appInfo == null) {
            if (bannerEvent != null) {
                bannerEvent.onDownloadStatus("ERROR", requestId);
            }
            return;
        }
        banner.setDownloadListener(new AppDownloadListener() {
            @Override
            public void onDownloadStarted(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("DOWNLOADING", requestId);
                }
            }

            @Override
            public void onDownloadCancel(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("DOWNLOADCANCEL", requestId);
                }
            }

            @Override
            public void onDownloadFinished(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("DOWNLOADED", requestId);
                }
            }

            @Override
            public void onDownloadFailed(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("DOWNLOADFAILED", requestId);
                }
            }

            @Override
            public void onInstalled(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("INSTALLED", requestId);
                }
            }

            @Override
            public void onInstallFailed(AppInfo appInfo) {
                if (bannerEvent != null) {
                    bannerEvent.onDownloadStatus("INSTALLFAILED", requestId);
                }
            }
        });

    }

    /**
     * Hiding keeps the container attached and the banner loaded and only makes it INVISIBLE; state
     * 3 then lets the next show just make it visible. A null callback makes the call a no-op.
     */
    private void executeHideAd(FeatureCallback callback) {
        if (destroyed || callback == null) {
            return;
        }
        Logger.log(TAG,"executeHideAd");
        if (bannerEvent == null) {
            Logger.log(TAG,"hide: mIBannerAdEvent == null");
            callback.answer(ActionResponse.ERROR);
            return;
        }

        if (bannerContainer == null) {
            Logger.log(TAG,"hide: mBannerAdContainer == null");
            callback.answer(ActionResponse.ERROR);
            return;
        }

        bannerContainer.setVisibility(View.INVISIBLE);
        callback.answer(ActionResponse.SUCCESS);
        setState(3);
    }

    /**
     * Either starts a fresh load, whose outcome SDK callbacks answer later, or, when the banner is
     * already loaded and hidden, showing or loading, makes the container visible and answers
     * success at once.
     */
    private void executeShowAd() {
        if (destroyed) {
            invokeError(callback);
            AdEventReporter.reportEvent(adUnit, "executeShowAd: banner is destroyed", "1");
            return;
        }
        Logger.log(TAG,"executeShowAd");

        if (needsReload()) {
            createAndLoadBannerAd();
        } else {
            if (bannerEvent == null) {
                Logger.log(TAG,"show: mIBannerAdEvent == null");
                invokeError(callback);
                AdEventReporter.reportEvent(adUnit, "show: mIBannerAdEvent == null", "1");
                return;
            }

            if (bannerContainer == null) {
                Logger.log(TAG,"show: mBannerAdContainer == null");
                invokeError(callback);
                AdEventReporter.reportEvent(adUnit, "show: mBannerAdContainer == null", "1");
                return;
            }
            bannerContainer.setVisibility(View.VISIBLE);
            invokeSuccess(callback);
            setState(2);
            AdEventReporter.reportEvent(adUnit, "show while is showing", "1");
        }


    }

    private void executeDestroyAd() {
        Logger.log(TAG,"executeDestroyAd");
        // Order matters: the banner is destroyed and the container detached while the references
        // still exist, then the fields are cleared and release() runs.
        destroyBannerAd();
        detachAdView();
        bannerContainer = null;
        contentView = null;
        release();
    }

    private void destroyBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * The event and the child views are cleared before the container leaves its parent, so a
     * detached container neither forwards events nor keeps the old banner view.
     */
    private void detachAdView() {
        if (bannerContainer == null) {
            Logger.log(TAG,"detachAdView: mBannerAdContainer == null");
            return;
        }
        bannerContainer.setIBannerAdEvent(null);
        bannerContainer.removeAllViews();
        ViewParent parent = bannerContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerContainer);
        }
    }

    private void refreshLayout(org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle layout) {
        adLayout = AdDataUtils.adaptSizeInfo(layout ,activity);

        if (bannerContainer != null) {
            bannerContainer.setLayoutParams(createLayoutParams());
        }
    }


    private void createAndLoadBannerAd() {
        Logger.log(TAG,"createAndLoadBannerAd");
        // Walks activity, HybridView, RootView, VDocument and root component to reach the decor
        // layout. A missing link keeps the previous contentView, and if that is null the show
        // fails.
        if (!( activity instanceof RuntimeActivity)) {
            Logger.log(TAG,"createAndLoadBannerAd: activity is not instanceof RuntimeActivity");
            AdEventReporter.reportEvent(adUnit, "createAndLoadBannerAd: activity is not instanceof RuntimeActivity", "1");
            invokeError(callback);
            return;
        }
        HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
        if (hybridView != null) {
            View nativeView = hybridView.getWebView();
            if (nativeView instanceof RootView) {
                VDocument vDocument = ((RootView) nativeView).getDocument();
                if (vDocument != null) {
                    DocComponent rootComponent = vDocument.getComponent();
                    if (rootComponent != null) {
                        contentView = rootComponent.getDecorLayout();
                    }
                }
            }
        }
        if (contentView == null) {
            Logger.log(TAG,"mContentView == null");
            AdEventReporter.reportEvent(adUnit, "mContentView == null", "1");
            invokeError(callback);
            return;
        }
        if (bannerContainer == null) {
            Logger.log(TAG,"mBannerAdContainer == null");
            AdEventReporter.reportEvent(adUnit, "mBannerAdContainer == null", "1");
            return;
        }

        // The container leaves both the decor layout and any other parent, because addView throws
        // for a view that already has a parent.
        contentView.removeView(bannerContainer);

        ViewParent parent = bannerContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerContainer);
        }

        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.setIBannerAdEvent(bannerEvent);
        contentView.addView(bannerContainer, createLayoutParams());

        // Any previous banner object is destroyed before a new one is made with this presenter as
        // listener, so results arrive through the IAdListener methods.
        destroyBannerAd();
        bannerAd = new VivoBannerAd(activity, bannerAdParams, this);
        bannerAd.load();
        setState(6);

        //借用生命周期事件，实际是开始请求时机
        markLoadStart();
        // Cleared so the next onAdShow or onAdFailed sends its request report for this load.
        reported = false;
        AdEventReporter.reportSimpleEvent(adUnit, "1");
    }



    /**
     * Integer.MIN_VALUE marks an unset field, which keeps its default. Example: left 0, top
     * MIN_VALUE, width 720, height MIN_VALUE gives leftMargin 0, topMargin 0, width 720 and a
     * wrap-content height.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (AdDataUtils.hasValidSize(adLayout)) {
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
            // Without a valid size the banner is wrap-content and sits on the parent's bottom
            // edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return layoutParams;
    }

    // 未创建广告、无容器，或不处于隐藏、展示、加载中状态时需要重新加载
    private boolean needsReload() {
        // Example: after hideAd sets state 3, the next showAd only toggles visibility, but after
        // onAdClosed (state 4, bannerAd null) it reloads.
        return bannerAd == null ||
                bannerContainer == null ||
                (state != 3
                        && state != 2
                        && state != 6
                );
    }
}
