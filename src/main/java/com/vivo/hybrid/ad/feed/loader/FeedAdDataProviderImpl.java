/*
 * Keeps loaded feed-ad data in two tiers: per-ad-unit FIFO queues of ads that are loaded but not
 * yet shown (filled by addAdData), and a map of ads already bound to an ad-item component.
 * registerClickableAreas looks an ad up by id, wires the component's views into its native
 * response, and moves it from its unit's queue into the bound map; getAdData searches both tiers.
 * Page-removal events from the attached RootView destroy the bound ads of that page, and removal
 * of all pages destroys every bound and queued ad. Click, show, status and close reports look up
 * bound ads and forward JS events through the callback cached by the latest registerClickableAreas
 * call. Win and loss notifications go to the native response and return any error stored through
 * setAdError.
 */
package com.vivo.hybrid.ad.feed.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.ClosePosition;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.ad.view.IActionView;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.ad.feed.widget.Ad;
import com.vivo.hybrid.ad.feed.widget.AdInstallArea;
import com.vivo.hybrid.ad.feed.widget.AdLogoArea;
import com.vivo.hybrid.ad.feed.widget.AdVideoArea;
import com.vivo.hybrid.ad.feed.widget.position.PositionBase;
import com.vivo.hybrid.ad.feed.widget.view.AppInfoView;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdAnimationContainer;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdContainer;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdLogoView;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdVideoView;
import com.vivo.hybrid.ad.feed.widget.view.PrivacyView;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.component.Component;
import org.brivirel.component.c.ComponentCallback;
import org.brivirel.render.RootView;
import org.json.JSONObject;

public class FeedAdDataProviderImpl implements FeedAdDataProvider {
    /**
     * Ads bound to a component, keyed by ad id. Entries leave only through onPageRemoved,
     * destroyByAdId or removal of all pages, so closing or destroying a component leaves its data
     * here.
     */
    private ConcurrentHashMap<String, FeedAdData> adDataMap = new ConcurrentHashMap<>();
    /**
     * Loaded but unbound ads per ad unit id, in load order. hasQueueCapacity and hasCapacityFor
     * compare their sizes against 6; addAdData itself does not enforce that cap.
     */
    private ConcurrentHashMap<String, Queue<FeedAdData>> adQueueMap = new ConcurrentHashMap<>();
    /**
     * Page id to the ad ids bound on that page, filled by addPageAdId and consumed by
     * onPageRemoved so each page's bound ads can be destroyed with it.
     */
    private SparseArray<ArrayList<String>> pageAdIds = new SparseArray<>();
    private boolean listenerRegistered = false; // 是否注册过RootView listener
    // 保存<adId, adUnitId>
    private ConcurrentHashMap<String, String> adUnitIdMap = new ConcurrentHashMap<>();
    // 缓存上报回调
    private ComponentCallback callback;
    /**
     * Error stored by setAdError. The next win or loss notification returns it and clears it, so
     * one error is reported to one call only.
     */
    private AdError adError;

    @Override
    public void attachWebView(HybridView hybridView) {
        // The page-remove listener is added once; the flag goes back to false when the listener's
        // onAllPagesRemoved() runs, so the next call adds it again.
        if (listenerRegistered) {
            return;
        }
        // If the web view is not a RootView, the flag stays false, so a later call can still
        // register the listener.
        if (hybridView != null) {
            View view = hybridView.getWebView();
            if (view instanceof RootView) {
                listenerRegistered = true;
                ((RootView) view).addPageRemoveActionListener(new RootView.OnPageRemoveListener() {
                    @Override
                    public void onAllPagesRemoved() {
                        // The flag is reset before cleanup so that a later attachWebView registers
                        // a fresh listener.
                        listenerRegistered = false;
                        destroyAllAds();
                        clearAllQueues();
                    }

                    @Override
                    public boolean onPageRemoved(int i) {
                        // The page's id list is dropped first. Only bound ads in adDataMap are
                        // destroyed; ids whose data still sits in a queue are skipped because
                        // adDataMap.remove returns null. A duplicate id in the list is destroyed
                        // once, because its second remove also returns null.
                        ArrayList<String> list = pageAdIds.get(i);
                        pageAdIds.remove(i);
                        if (list != null && list.size() > 0) {
                            for (String adId : list) {
                                if (TextUtils.isEmpty(adId)) {
                                    continue;
                                }
                                FeedAdData data = adDataMap.remove(adId);
                                if (data != null) {
                                    data.destroy();
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onComponentDestroy(String ref, Component component) {
        Logger.i("FeedAdDataProviderImpl", "onComponentDestroy");
        if (TextUtils.isEmpty(ref)) {
            return;
        }
        FeedAdData feedAdData = adDataMap.get(ref);
        if (feedAdData != null) {
            feedAdData.stopAnimation();
        }
    }

    @Override
    public FeedAdData getAdData(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        FeedAdData adData = adDataMap.get(adId);
        if (adData != null) {
            return adData;
        }

        // 如果在adDataMap没找到adId对应的AdData，则去广告请求结果队列里再匹配一遍，否则返回null
        String adUnitId = adUnitIdMap.get(adId);
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }

        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
        if (adDataQueue != null) {
            for (FeedAdData data : adDataQueue) {
                if (data == null) {
                    continue;
                }
                if (adId.equalsIgnoreCase(data.getAdId())) {
                    return data;
                }
            }
        }
        return null;
    }


    @Override
    public void registerClickableAreas(Context context, String adId, Ad ad, Set<Component> iconAreas,
                                       Component installArea, Component videoArea,
                                       Component logoArea, Component animationArea,
                                       Component textArea, String closePosition,
                                       PositionBase appInfoPosition, PositionBase privacyPosition) {
        if (TextUtils.isEmpty(adId) || ad == null || ad.getHostView() == null) {
            AdReporter.reportError(context, null, null, null, null, null,
                "FeedAdDataProviderImpl registerClickableAreas:" + "internal error");
            return;
        }
        // One callback is shared by the whole provider, so JS events for any ad go through the
        // callback of the component registered most recently.
        callback = ad.getCallback();
        FeedAdData adData = adDataMap.get(adId);
        boolean valid = false;
        if (adData != null) {
            bindAdViews(context, adData, ad, iconAreas, installArea, videoArea,
                logoArea, animationArea, textArea,
                closePosition, appInfoPosition, privacyPosition);
            valid = true;
        } else {
            String adUnitId = adUnitIdMap.get(adId);
            if (TextUtils.isEmpty(adUnitId)) {
                AdReporter.reportError(context, ad, ad.getAdUnitId(), ad.getAdStyle(), ad.getMaterialId(), ad.getRequestId(),
                    "FeedAdDataProviderImpl registerClickableAreas:" + "adUnitId is null");
                // An id that addAdData never mapped to an ad unit cannot be found in any queue, so
                // the call fails here before any scan.
                ad.notifyError(2000, String.format("adUnitId of %s is not found !", adId));
                return;
            }

            Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
            if (adDataQueue != null) {
                Iterator<FeedAdData> iterator = adDataQueue.iterator();
                FeedAdData data;
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        data = iterator.next();
                        if (data == null) {
                            continue;
                        }
                        // Expiry is checked before the id match, so an expired ad with the
                        // requested id is destroyed instead of bound and the call ends with the
                        // data-not-found error.
                        if (isAdExpired(data)) {
                            String expiredAdId = data.getAdId();
                            if (!TextUtils.isEmpty(expiredAdId)) {
                                // The two-argument remove deletes the mapping only if it still
                                // points to this unit, leaving a newer mapping for the same id in
                                // place.
                                adUnitIdMap.remove(expiredAdId, adUnitId);
                            }
                            iterator.remove();
                            data.destroy();
                            continue;
                        }
                        if (adId.equalsIgnoreCase(data.getAdId())) {
                            bindAdViews(context, data, ad, iconAreas, installArea, videoArea,
                                logoArea, animationArea, textArea,
                                closePosition, appInfoPosition, privacyPosition);
                            // Moving the ad out of the queue means it no longer counts toward the
                            // unit's capacity of 6, and later lookups hit adDataMap directly.
                            adDataMap.put(data.getAdId(), data);
                            iterator.remove();
                            valid = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!valid) {
            AdReporter.reportError(context, ad, ad.getAdUnitId(), ad.getAdStyle(), ad.getMaterialId(), ad.getRequestId(),
                "FeedAdDataProviderImpl registerClickableAreas:" + "data is not found");
            AdReporter.reportNoData(context, ad, ad.getAdUnitId(), ad.getAdStyle());
            ad.notifyError(2000, String.format("data of %s is not found !", adId));
        }
    }

    /**
     * Wires the component's areas into the native response. It sets button text, mounts the action
     * view in the animation area, chooses the creative views and shows or hides the app-info,
     * privacy and feedback areas. It then registers the views and binds the close button. Finally
     * it records the component's ref, page id and path on the data and lists the ad under its
     * page. Each failed precondition reports an error and returns before anything is registered.
     */
    private void bindAdViews(Context context, FeedAdData adData, Ad ad, Set<Component> iconAreas, Component installArea, Component videoArea,
                             Component logoArea, Component animationArea, Component textArea, String closePosition,
                             PositionBase appInfoPosition, PositionBase privacyPosition) {
        if (ad == null || ad.getHostView() == null || adData == null) {
            AdReporter.reportError(context, null, null, null, null, null,
                "FeedAdDataProviderImpl bindAdViews:" + "internal error");
            return;
        }
        // The host view is assumed to be a FeedAdContainer; any other type would throw
        // ClassCastException here.
        FeedAdContainer adContainer = (FeedAdContainer) ad.getHostView();
        if (adContainer.getVivoNativeAdContainer() == null) {
            AdReporter.reportError(context, ad, ad.getAdUnitId(), ad.getAdStyle(), ad.getMaterialId(), ad.getRequestId(),
                    "vivoNativeContainer is null");
            return;
        }

        // The install area's host view is passed to registerView as the action view, and its
        // button text comes from the ad's install info.
        View layoutActionView = null;
        if (installArea != null) {
            layoutActionView = installArea.getHostView();
            if (installArea instanceof AdInstallArea) {
                ((AdInstallArea) installArea).setButtonText(adData.getInstallInfo());
            }
        }
        FeedAdVideoView adVideoView = null;
        if (videoArea instanceof AdVideoArea) {
            adVideoView = (FeedAdVideoView) videoArea.getHostView();
        }
        FeedAdLogoView adLogoView = null;
        if (logoArea instanceof AdLogoArea) {
            adLogoView = (FeedAdLogoView) logoArea.getHostView();
        }

        NativeResponseExt nativeResponseExt = adData.getNativeResponse();
        if (nativeResponseExt == null) {
            AdReporter.reportError(context, ad, ad.getAdUnitId(), ad.getAdStyle(), ad.getMaterialId(), ad.getRequestId(),
                    "nativeResponseExt is null");
            return;
        }

        // Icon areas become clickable views. Creative views are collected separately below from
        // the text, privacy, feedback and logo areas.
        List<View> clickableViews = collectHostViews(iconAreas);
        List<View> creativeViews = new ArrayList<>();
        if (animationArea != null) {
            // The flag is recorded even when no action view can be mounted, so the data reflects
            // the template's layout rather than what was attached.
            adData.setHasAnimationArea(true);
            if (animationArea.getHostView() != null
                    && adData.hasActionView()) {
                FeedAdAnimationContainer container = (FeedAdAnimationContainer) animationArea.getHostView();
                // Clearing the container first removes an action view left from an earlier bind of
                // the same container.
                container.removeAllViews();
                IActionView view = nativeResponseExt.getActionView();
                if (view != null) {
                    View actionView = view.getView();
                    if (actionView != null) {
                        ViewParent parent = actionView.getParent();
                        // An Android View can have only one parent; adding a view that is still
                        // attached elsewhere throws IllegalStateException, so it is detached
                        // first.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(actionView);
                        }
                        container.addView(actionView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        } else {
            adData.setHasAnimationArea(false);
        }
        if (textArea != null) {
            adData.setHasTextArea(true);
            // The text area's host view becomes a creative view only for app ads; for other ads
            // only the flag is set.
            if (adData.isAppAd()
                    && textArea.getHostView() != null) {
                creativeViews.add(textArea.getHostView());
            }
        } else {
            adData.setHasTextArea(false);
        }
        AppInfoView appInfoView = adContainer.getAppInfoArea();
        PrivacyView privacyView = adContainer.getPrivacyArea();
        // app信息区域可见
        if (adData.isAppAd()) {
            // For app ads the app info comes from the native response's app element, and the
            // privacy area's permission view is added to the creative views.
            if (appInfoView != null) {
                NativeResponseExt ext = adData.getNativeResponse();
                if (ext != null) {
                    appInfoView.setInfo(ext.getAppMiitInfo(), appInfoPosition);
                } else {
                    appInfoView.setInfo((AppElement) null, appInfoPosition);
                }
            }
            if (privacyView != null) {
                privacyView.setInfo(privacyPosition);
                PrivacyAndPermissionView view = privacyView.getPrivacyAndPermissionView();
                if (view != null) {
                    creativeViews.add(view);
                }
            }
        } else {
            // app信息区域隐藏
            if (appInfoView != null) {
                appInfoView.setNotShow();
            }
            if (privacyView != null) {
                privacyView.setNotShow();
            }
        }
        // A custom logo area replaces the default feedback container, which is then hidden and its
        // logo view becomes a creative view. Without one, the default container is shown and
        // registered only when the remote switch enables feedback.
        if (adLogoView == null) {
            if (AdRemoteControlUtils.isFeedBackEnabled(context)) {
                if(adContainer.getDefaultFeedBackContainer() != null) {
                    adContainer.getDefaultFeedBackContainer().setVisibility(View.VISIBLE);
                    creativeViews.add(adContainer.getDefaultFeedBackContainer());
                }
            } else {
                if(adContainer.getDefaultFeedBackContainer() != null) {
                    adContainer.getDefaultFeedBackContainer().setVisibility(View.GONE);
                }
            }
        } else {
            if(adContainer.getDefaultFeedBackContainer() != null) {
                adContainer.getDefaultFeedBackContainer().setVisibility(View.GONE);
            }
            creativeViews.add(adLogoView);
        }
        // Two registerView overloads are used: the second takes the video view as an extra
        // argument and is chosen when the component has a video area.
        if (adVideoView == null) {
            nativeResponseExt.registerView(adContainer.getVivoNativeAdContainer(), clickableViews, layoutActionView, creativeViews);
        } else {
            nativeResponseExt.registerView(adContainer.getVivoNativeAdContainer(), clickableViews, layoutActionView, adVideoView, null, creativeViews);
        }
        adData.setAd(ad);
        // parseClosePosition never returns null, so a close view is bound on every successful
        // bind, defaulting to the right-top corner.
        ClosePosition position = parseClosePosition(closePosition);
        if (position != null) {
            nativeResponseExt.bindCloseView(position);
        }
        AdReporter.reportBindSuccess(context, ad, ad.getAdUnitId(), ad.getAdStyle(), ad.getMaterialId(), ad.getRequestId());

        // The ref and page id stored here address the adclick, adshow, adclose and status events
        // sent later to this component.
        adData.setRef(ad.getRef());
        adData.setPageId(ad.getPageId());
        if (ad.getPage() != null) {
            adData.setPagePath(ad.getPage().getPath());
        }

        // Listing the id under its page lets onPageRemoved destroy this ad when that page goes
        // away.
        addPageAdId(ad.getPageId(), adData.getAdId());
    }

    /**
     * Maps the close position string case-sensitively. For example, "left-bottom" gives
     * LEFT_BOTTOM, while null, "Left-Top" or any other unknown value gives RIGHT_TOP.
     */
    private ClosePosition parseClosePosition(String closePosition) {
        if ("left-top".equals(closePosition)) {
            return ClosePosition.LEFT_TOP;
        } else if ("right-top".equals(closePosition)) {
            return ClosePosition.RIGHT_TOP;
        } else if ("left-bottom".equals(closePosition)) {
            return ClosePosition.LEFT_BOTTOM;
        } else if ("right-bottom".equals(closePosition)) {
            return ClosePosition.RIGHT_BOTTOM;
        }
        return ClosePosition.RIGHT_TOP;
    }

    /**
     * Destroys every bound ad and empties the map. pageAdIds is not cleared here, so page lists
     * may still hold ids whose data is gone; later removals of those ids find nothing.
     */
    private void destroyAllAds() {
        Iterator<FeedAdData> iterator = adDataMap.values().iterator();
        FeedAdData data;
        while (iterator.hasNext()) {
            data = iterator.next();
            if (data == null) {
                continue;
            }
            data.destroy();
        }
        adDataMap.clear();
    }

    /**
     * Destroys every queued ad across all ad units, then drops both the id-to-unit mappings and
     * the queues. Keys that are empty and queues that are empty or null are skipped.
     */
    private void clearAllQueues() {
        Iterator<String> iterator = adQueueMap.keySet().iterator();
        String adUnitId;
        Queue<FeedAdData> adQueue;
        Iterator<FeedAdData> queueIterator;
        FeedAdData data;
        while (iterator.hasNext()) {
            adUnitId = iterator.next();
            if (TextUtils.isEmpty(adUnitId)) {
                continue;
            }
            adQueue = adQueueMap.get(adUnitId);
            if (adQueue == null || adQueue.isEmpty()) {
                continue;
            }
            queueIterator = adQueue.iterator();
            if (queueIterator == null) {
                continue;
            }
            while (queueIterator.hasNext()) {
                data = queueIterator.next();

                if (data == null) {
                    continue;
                }
                data.destroy();
            }
        }
        adUnitIdMap.clear();
        adQueueMap.clear();
    }

    /**
     * Duplicates are kept: binding the same ad twice on one page lists its id twice, which
     * onPageRemoved handles because the second lookup finds nothing.
     */
    private void addPageAdId(int pageId, String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        ArrayList<String> adIds = pageAdIds.get(pageId);
        if (adIds == null) {
            adIds = new ArrayList<>();
            pageAdIds.put(pageId, adIds);
        }
        adIds.add(adId);
    }

    /**
     * Synchronized, so concurrent loads for the same unit cannot each create a queue and overwrite
     * the other's. Data with an empty unit id is destroyed at once. An ad with an empty ad id is
     * queued but never mapped, so getAdData and registerClickableAreas cannot find it.
     */
    public synchronized void addAdData(String adUnitId, FeedAdData adData) {
        if (TextUtils.isEmpty(adUnitId)) {
            // 释放AdData对象
            if (adData != null) {
                adData.destroy();
            }
            return;
        }

        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
        if (adDataQueue != null) {
            adDataQueue.offer(adData);
        } else {
            adDataQueue = new LinkedBlockingQueue<>();
            adDataQueue.offer(adData);
            adQueueMap.put(adUnitId, adDataQueue);
        }
        String adId = adData.getAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        adUnitIdMap.put(adId, adUnitId);
    }

    /**
     * Pops expired ads from the head of the unit's queue only and stops at the first fresh one.
     * For example, with ages of 50, 10 and 48 minutes in queue order, only the first is removed.
     * Here the id mapping is removed without checking which unit it points to.
     */
    public void releaseExpiredAds(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
        if (adDataQueue != null) {
            FeedAdData adData;
            while (adDataQueue.peek() != null) {
                adData = adDataQueue.peek();
                if (!isAdExpired(adData)) {
                    break;
                }
                if (adData != null) {
                    String adId = adData.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        adUnitIdMap.remove(adId);
                    }
                    adData.destroy();
                }
                adDataQueue.poll();
            }
        }
    }

    /**
     * Affects bound ads only; a queued ad with this id is left in place, and the call returns
     * false.
     */
    public synchronized boolean destroyByAdId(String adId) {
        Logger.i("FeedAdDataProviderImpl", "destroyByAdId ");
        boolean result = false;
        if (TextUtils.isEmpty(adId)) {
            return result;
        }
        FeedAdData adData = adDataMap.get(adId);
        if (adData != null) {
            adUnitIdMap.remove(adId);
            adDataMap.remove(adId);
            adData.destroy();
            result = true;
        }
        return result;
    }

    /**
     * True when the unit has no queue yet or holds fewer than 6 ads; for example, 5 gives true and
     * 6 gives false. An empty unit id always gives false.
     */
    public boolean hasQueueCapacity(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
        return adDataQueue == null || adDataQueue.size() < 6;
    }

    /**
     * A request count below 1 is counted as 1. For example, a queue of 4 with adCount 3 gives 7 >
     * 6, so false; with adCount 0 it gives 5 <= 6, so true. A unit without a queue always has
     * room.
     */
    public boolean hasCapacityFor(String adUnitId, int adCount) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);
        if (adDataQueue != null) {
            return adDataQueue.size() + Math.max(adCount, 1) <= 6;
        }
        return true;
    }

    /**
     * The queue is passed as found, possibly null, and it is read, not drained, so the ads stay
     * queued until registerClickableAreas binds them.
     */
    public JSONObject getAdsJson(String adUnitId, Context context, int adCount) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        Queue<FeedAdData> adDataQueue = adQueueMap.get(adUnitId);

        return FeedAdJsonBuilder.toAdListJson(adDataQueue, context, adCount);
    }

    // 广告数据缓存超过45分钟视为过期
    private boolean isAdExpired(FeedAdData adData) {
        // Data that is null or has no native response counts as expired, so the queue scans drop
        // it. The age check is inclusive: an ad loaded at time t is expired from exactly t +
        // 2,700,000 ms.
        if (adData != null && adData.getNativeResponse() != null) {
            long timestamp = adData.getLoadTime();
            return System.currentTimeMillis() - timestamp >= 2700000L;
        }
        return true;
    }

    /**
     * 上报广告点击
     * @param adId the id of ad-item component
     */
    public void reportClick(Activity activity, AdParamsProvider.Builder builderProvider, String adId, ClickInfo clickInfo) {
        // Only bound ads are reported; an ad still in a queue produces neither a report nor a JS
        // event.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        FeedAdData adData = adDataMap.get(adId);
        if (adData != null) {
            AdReporter.reportAdClickWithBuilder(activity, builderProvider, adData, clickInfo);
            // 点击上报
            notifyClickEvent(adData.getRef(), adData.getPageId(), adData.getAdId(), clickInfo);
        }
    }

    /**
     * Matches by reference identity and keeps scanning, so every bound entry sharing this response
     * is reported and gets its own adclick event.
     */
    public void reportClickByResponse(Activity activity, AdParamsProvider.Builder builderProvider, NativeResponseExt nativeResponseExt, ClickInfo clickInfo) {
        if (nativeResponseExt == null) {
            return;
        }
        Iterator<FeedAdData> iterator = adDataMap.values().iterator();
        FeedAdData adData;
        while (iterator.hasNext()) {
            adData = iterator.next();
            if (adData == null) {
                continue;
            }
            if (adData.getNativeResponse() == nativeResponseExt) {
                AdReporter.reportAdClickWithBuilder(activity, builderProvider, adData, clickInfo);
                // 点击上报
                notifyClickEvent(adData.getRef(), adData.getPageId(), adData.getAdId(), clickInfo);
            }
        }
    }

    /**
     * Nothing is sent when no component has registered a callback. Without click info, the event
     * carries no extra map and so no ad id either.
     */
    private void notifyClickEvent(int ref, int pageId, String adId, ClickInfo clickInfo) {
        if (callback != null) {
            Map<String, Object> extra = null;
            if (clickInfo != null) {
                extra = new HashMap<>();
                int clickArea = clickInfo.getClickArea();
                // 仅上报1、2两种点击区域，其余记为0
                extra.put("area", 1 == clickArea || 2 == clickArea ? clickArea : 0);
                if (!TextUtils.isEmpty(adId)) {
                    extra.put("adid", adId);
                }
            }
            callback.onJsEventCallback(pageId, ref, "adclick", null,
                extra, null);
        }
    }

    /**
     * Only bound ads are reported, and the adshow event goes to the component recorded at bind
     * time.
     */
    public void reportShow(Activity activity, AdParamsProvider.Builder builderProvider, String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        FeedAdData adData = adDataMap.get(adId);
        if (adData != null) {
            AdReporter.reportAdWithBuilder(activity, builderProvider, adData);
            notifyShowEvent(adData.getRef(), adData.getPageId());
        }
    }

    /**
     * Like reportClickByResponse, every bound entry whose response is this same object is
     * reported, not just the first.
     */
    public void reportShowByResponse(Activity activity, AdParamsProvider.Builder builderProvider, NativeResponseExt nativeResponseExt) {
        if (nativeResponseExt == null) {
            return;
        }
        Iterator<FeedAdData> iterator = adDataMap.values().iterator();
        FeedAdData adData;
        while (iterator.hasNext()) {
            adData = iterator.next();
            if (adData == null) {
                continue;
            }
            if (adData.getNativeResponse() == nativeResponseExt) {
                AdReporter.reportAdWithBuilder(activity, builderProvider, adData);
                notifyShowEvent(adData.getRef(), adData.getPageId());
            }
        }
    }

    private void notifyShowEvent(int ref, int pageId) {
        if (callback != null) {
            callback.onJsEventCallback(pageId, ref, "adshow", null,
                null, null);
        }
    }

    // 隐藏第一个匹配该response的广告并上报关闭
    public void hideAndReleaseAd(final NativeResponseExt response) {
        // The work is posted to the UI thread because it changes view visibility. INVISIBLE hides
        // the container but keeps its layout space. The data is not removed from adDataMap or
        // destroyed here; only its animation stops and the component is marked closed.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response == null || adDataMap == null) {
                    return;
                }
                Iterator<FeedAdData> iterator = adDataMap.values().iterator();
                FeedAdData adData;
                while (iterator.hasNext()) {
                    adData = iterator.next();
                    if (adData == null) {
                        continue;
                    }
                    if (adData.getNativeResponse() == response) {
                        Ad ad = adData.getAd();
                        if (ad != null) {
                            FeedAdContainer container = (FeedAdContainer) ad.getHostView();
                            if (container != null) {
                                container.setVisibility(View.INVISIBLE);
                            }
                            ad.setClosed(true);
                        }
                        notifyCloseEvent(adData.getRef(), adData.getPageId());
                        adData.stopAnimation();
                        break;
                    }
                }
            }
        });
    }

    private void notifyCloseEvent(int ref, int pageId) {
        if (callback != null) {
            callback.onJsEventCallback(pageId, ref, "adclose", null,
                null, null);
        }

    }

    /**
     * builderProvider is dereferenced without a check, so it must not be null. The same extra map
     * is sent with both statuschanged and appstatuschanged, with status and adid each included
     * only when not empty.
     */
    public void reportStatusClick(Activity activity, AdParamsProvider.Builder builderProvider, String adId, String status) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        FeedAdData adData = adDataMap.get(adId);
        if (adData != null) {
            AdReportHelper.reportAdStatus(activity, builderProvider.getPackageName(), builderProvider.getChannel(), status,
                "4", adData.getReportInfo());
            notifyStatusChanged(adData.getRef(), adData.getPageId(), adId, status);
        }
    }

    private void notifyStatusChanged(int ref, int pageId, String adId, String status) {
        if (callback != null) {
            Map<String, Object> extra = new HashMap<>();
            if (!TextUtils.isEmpty(status)) {
                extra.put("status", status);
            }
            if (!TextUtils.isEmpty(adId)) {
                extra.put("adid", adId);
            }
            callback.onJsEventCallback(pageId, ref, "statuschanged", null, extra, null);
            callback.onJsEventCallback(pageId, ref, "appstatuschanged", null, extra, null);
        }
    }

    /**
     * Stores the error that the next win or loss notification will return; a later call before
     * then replaces it.
     */
    public void setAdError(AdError err) {
        adError = err;
    }

    /**
     * A price of 0 or an empty id is rejected with code 202 and one message naming each problem.
     * For example, an empty id with price 0 gives "sendWinNotification adid is null price is
     * invalid". The ad may be bound or still queued, since getAdData searches both tiers. After
     * notifying, any stored error is returned once and cleared; otherwise code 0 is returned.
     */
    public Response sendWinNotification(String adId, int price) {
        if (TextUtils.isEmpty(adId) || price == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("sendWinNotification");
            if (TextUtils.isEmpty(adId)) {
                builder.append(" adid is null");
            }
            if (price == 0) {
                builder.append(" price is invalid");
            }
            return AdDataUtils.buildResultResponse(202,
                builder.toString());
        }
        FeedAdData adData = getAdData(adId);
        if (adData == null) {
            return AdDataUtils.buildResultResponse(1003,
                "internal error");
        }
        NativeResponseExt nativeResponseExt = adData.getNativeResponse();
        if (nativeResponseExt == null) {
            return AdDataUtils.buildResultResponse(1003,
                "internal error");
        }
        nativeResponseExt.sendWinNotification(price);
        if (adError != null) {
            int code = adError.getErrorCode();
            String errMsg = adError.getErrorMsg();
            adError = null;
            return AdDataUtils.buildResultResponse(code, errMsg);
        } else {
            return AdDataUtils.buildResultResponse(0,
                "success");
        }
    }

    /**
     * Same flow as sendWinNotification, except reason 0 is also rejected. For example, reason 0
     * with a valid id and price gives code 202 with "sendLossNotification reason is invalid".
     */
    public Response sendLossNotification(String adId, int reason, int price) {
        if (TextUtils.isEmpty(adId) || reason == 0 || price == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("sendLossNotification");
            if (TextUtils.isEmpty(adId)) {
                builder.append(" adid is null");
            }
            if (reason == 0) {
                builder.append(" reason is invalid");
            }
            if (price == 0) {
                builder.append(" price is invalid");
            }
            return AdDataUtils.buildResultResponse(202,
                builder.toString());
        }
        FeedAdData adData = getAdData(adId);
        if (adData == null) {
            return AdDataUtils.buildResultResponse(1003,
                "internal error");
        }
        NativeResponseExt nativeResponseExt = adData.getNativeResponse();
        if (nativeResponseExt == null) {
            return AdDataUtils.buildResultResponse(1003,
                "internal error");
        }
        nativeResponseExt.sendLossNotification(reason, price);
        if (adError != null) {
            int code = adError.getErrorCode();
            String errMsg = adError.getErrorMsg();
            adError = null;
            return AdDataUtils.buildResultResponse(code, errMsg);
        } else {
            return AdDataUtils.buildResultResponse(0,
                "success");
        }
    }

    /**
     * Returns a new list even for null or empty input, so registerView always receives a list.
     * Null components and components without a host view are skipped.
     */
    private List<View> collectHostViews(Set<Component> areas) {
        List<View> views = new ArrayList<>();
        if (areas == null || areas.size() <= 0) {
            return views;
        }
        for (Component component : areas) {
            if (component == null || component.getHostView() == null) {
                continue;
            }
            views.add(component.getHostView());
        }
        return views;
    }
}
