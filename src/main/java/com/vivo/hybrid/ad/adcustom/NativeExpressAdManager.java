/*
 * Manages native express ad views for hybrid page components. loadAd reuses or requests an ad for
 * a slot, and showAd places a preloaded view; both attach the view to the component's host view. A
 * slot key joins an ad id and a page id with "&". Preloaded views enter through cacheView into a
 * per-ad-id queue and a path-keyed map; loadAd takes them from the queue, showAd from the map, and
 * views older than 45 minutes are destroyed instead of used. Request results come back through an
 * AdEventListener that updates the key lists and forwards load, error, show, click, close and
 * status events to the JS callback, while trackPages hooks page removal so a page's views and
 * marks are released.
 */
package com.vivo.hybrid.ad.adcustom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;

/**
 * Tracks native express ad views per slot. Slot keys come from buildKey(provider, pageId).
 * loadedViews holds views loaded for a slot, renderedViews holds slots filled by showAd(Context, ...),
 * and viewQueues/cachedViews hold preloaded views. The failed, closed, loading and pending lists
 * block new requests for a key until they are cleared.
 */
public class NativeExpressAdManager implements org.brivirel.widgets.adcustom.AdCustomViewProvider {

    /**
     * Keyed by buildKey; for example, ad id "pos1" and page id 12 give "pos1&12". Filled by loadAd
     * from a preloaded queue or by onAdLoaded, and emptied per key by destroyLoadedAdView,
     * onAdClose and the page-remove listener.
     */
    private ConcurrentHashMap<String, VivoNativeExpressView> loadedViews = new ConcurrentHashMap<>();
    /**
     * Keyed by ad id alone. Each queue holds preloaded views oldest first and is capped at three
     * by cacheView and canCache; loadAd and removeExpiredViews take views from the head.
     */
    private ConcurrentHashMap<String, Queue<VivoNativeExpressView>> viewQueues = new ConcurrentHashMap<>();
    /**
     * Keyed by the pagepath argument of cacheView, while showAd, hasAd and getCachedView look
     * entries up by ad id. cacheView puts each view both here and in a viewQueues queue, so
     * removals go through removeQueuedView and removeCachedView to keep the two stores in step.
     */
    private ConcurrentHashMap<String, VivoNativeExpressView> cachedViews = new ConcurrentHashMap<>();
    /**
     * Keyed by buildKey; filled by showAd(Context, ...) from cachedViews.
     */
    private ConcurrentHashMap<String, VivoNativeExpressView> renderedViews = new ConcurrentHashMap<>();
    /**
     * Maps a page id to a request flag. getPageFlag reads a missing entry as false, updatePageFlag
     * only changes entries already present, and destroyLoadedViews clears the map.
     */
    private ConcurrentHashMap<Integer, Boolean> pageFlags = new ConcurrentHashMap<>();
    /**
     * Keys listed here make showAd(Context, ...) empty the host view. They are added through
     * addPendingKey.
     */
    private List<String> pendingKeys = Collections.synchronizedList(new ArrayList<>());

    /**
     * Keys whose last request failed; onAdFailed adds them.
     */
    private List<String> failedKeys = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys whose ad was closed; onAdClose adds them.
     */
    private List<String> closedKeys = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys with a request in flight, so a second loadAd for the same key returns without sending a
     * duplicate request.
     */
    private List<String> loadingKeys = Collections.synchronizedList(new ArrayList<>());


    /**
     * Maps a page id to the keys loadAd(Context, ...) registered for it, so the page-remove listener
     * can release them.
     */
    private SparseArray<ArrayList<String>> pageKeys = new SparseArray<>();
    /**
     * Despite its name, this holds the keys of views rendered by showAd(Context, ...), grouped by page
     * id.
     */
    private SparseArray<ArrayList<String>> pageClosedKeys = new SparseArray<>();

    /**
     * Every loadAd/showAd(Context, ...) call overwrites this field, so all notify* methods use the callback
     * of the most recent caller.
     */
    private org.brivirel.component.c.ComponentCallback callback;
    /**
     * Keeps the page-remove listener from being registered twice; its onAllPagesRemoved() resets the flag.
     */
    private boolean listenerAttached = false;

    /**
     * Holds an error given through setAdError; sendWinNotification and sendLossNotification return
     * it once and then reset it to null.
     */
    public VivoAdError adError;

    /**
     * Releases the loaded view of one slot. The view is detached from its parent before it is
     * destroyed, and then the failed, closed and loading marks are cleared so the next loadAd for
     * the key starts afresh. The key stays listed in pageKeys.
     */
    @Override
    public void destroyLoadedAdView(String provider, int pageId) {
        String key = buildKey(provider, pageId);
        VivoNativeExpressView expressAdView = loadedViews.remove(key);
        if (expressAdView != null) {
            ViewParent parent = expressAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(expressAdView);
            }
            expressAdView.destroy();
        }
        failedKeys.remove(key);
        closedKeys.remove(key);
        loadingKeys.remove(key);
    }

    /**
     * Counterpart for a rendered slot: removes and destroys the view placed by showAd, and drops
     * one copy of its pending mark so showAd can fill the slot again.
     */
    @Override
    public void destroyRenderedAdView(String provider, int pageId) {
        String key = buildKey(provider, pageId);
        VivoNativeExpressView expressAdView = renderedViews.remove(key);
        if (expressAdView != null) {
            ViewParent parent = expressAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(expressAdView);
            }
            expressAdView.destroy();
        }
        pendingKeys.remove(key);
    }

    /**
     * Steps run in order: blocked keys empty the host, an already loaded view is reattached, an
     * in-flight request is left to finish, a fresh preloaded view from the ad id's queue is taken,
     * and only then is a new request sent through HybridMessage, whose listener completes the
     * work.
     */
    @Override
    public void loadAd(Context context, String provider, int pageId, org.brivirel.widgets.adcustom.AdCustom adCustom) {
        if (adCustom == null) {
            return;
        }
        // Stored before the provider check, so even a call with an empty provider replaces the
        // callback that later notify* calls use.
        callback = adCustom.getCallback();
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        String key = buildKey(provider, pageId);

        // A failed or closed slot is emptied and not retried. If the host view is null, this block
        // does not return and the method carries on to the later steps.
        if (failedKeys.contains(key) || closedKeys.contains(key)) {
            ViewGroup parent = (ViewGroup) adCustom.getHostView();
            if (parent != null) {
                parent.removeAllViews();
                return;
            }
        }

        VivoNativeExpressView expressAdView = loadedViews.get(key);
        boolean isAddChild = false;
        if (expressAdView != null) {
            ViewGroup parent = (ViewGroup) adCustom.getHostView();
            if (parent != null) {
                // The view is already the host's first child, so nothing is done; this keeps
                // repeated calls from re-adding it.
                if (parent.getChildCount() > 0 && parent.getChildAt(0) == expressAdView) {
                    return;
                }
                // The current ref and page id are tagged on the view before it moves. It is then
                // detached from any old parent, because Android allows a view only one parent and
                // addView throws otherwise.
                expressAdView.setTag(R.id.tag_ref, Integer.valueOf(adCustom.getRef()));
                expressAdView.setTag(R.id.tag_page_id, Integer.valueOf(adCustom.getPageId()));
                ViewParent trueParent = expressAdView.getParent();
                if (trueParent instanceof ViewGroup) {
                    ((ViewGroup) trueParent).removeView(expressAdView);
                }
                parent.removeAllViews();
                parent.addView(expressAdView);
            }
            // Returns even when the host is null, so an existing loaded view is never replaced by
            // a new request.
            return;
        }

        // A request for this key is still running, and its listener handles the result.
        if (loadingKeys.contains(key)) {
            return;
        }

        // Queues are keyed by ad id, not by slot key, so any slot of the same ad id can take a
        // preloaded view. Each polled view is also dropped from cachedViews; expired ones are
        // destroyed and skipped, and the loop stops at the first fresh one. For a queue [expired
        // a, fresh b, c], a is destroyed, b is used and c stays.
        Queue<VivoNativeExpressView> cacheQueue = viewQueues.get(provider);
        if (cacheQueue != null) {
            while (cacheQueue.peek() != null) {
                VivoNativeExpressView expressView = cacheQueue.poll();
                removeCachedView(expressView);
                if (expressView != null) {
                    if (isExpired(expressView)) {
                        expressView.destroy();
                        continue;
                    }
                    expressView.setTag(R.id.tag_ref, Integer.valueOf(adCustom.getRef()));
                    expressView.setTag(R.id.tag_page_id, Integer.valueOf(adCustom.getPageId()));
                    // Reports the reuse as a load event, just as a completed request would.
                    notifyLoad(adCustom.getRef(), adCustom.getPageId());
                    loadedViews.put(key, expressView);
                    addPageKey(adCustom.getPageId(), key);
                    // isAddChild is set only when a host takes the view. With a null host the view
                    // is still recorded in loadedViews, but a new request follows below.
                    ViewGroup parent = (ViewGroup) adCustom.getHostView();
                    if (parent != null) {
                        parent.removeAllViews();
                        parent.addView(expressView);
                        isAddChild = true;
                    }
                    break;
                }
            }
        }

        if (isAddChild) {
            return;
        }

        // Empty biz strings are passed on as null.
        String upBiz = null;
        String downBiz = null;
        if (!TextUtils.isEmpty(adCustom.getUpBiz())) {
            upBiz = adCustom.getUpBiz();
        }
        if (!TextUtils.isEmpty(adCustom.getDownBiz())) {
            downBiz = adCustom.getDownBiz();
        }


        // nPageId is the component's page id, used for pageKeys and callbacks, while the pageId
        // argument goes into the slot key.
        final int nPageId = adCustom.getPageId();
        HybridView hybridView = adCustom.getHybridView();
        // Each missing link from view to engine reports error code 2000 with a message naming it.
        // These checks return before the key is marked as loading, so such failures do not block
        // later calls.
        if (hybridView == null) {
            notifyErrorAndClear(pageId, nPageId, 2000, "hybridView == null", adCustom);
            return;
        }
        HybridManager hybridManager = hybridView.getHybridManager();
        if (hybridManager == null) {
            notifyErrorAndClear(pageId, nPageId, 2000, "hybridManager == null", adCustom);
            return;
        }
        HapEngine hapEngine = hybridManager.getHapEngine();
        if (hapEngine == null) {
            notifyErrorAndClear(pageId, nPageId, 2000, "hapEngine == null", adCustom);
            return;
        }

        // Marked before the request so that overlapping loadAd calls return early. onAdLoaded,
        // onAdFailed, destroyLoadedAdView and the page listener clear the mark.
        loadingKeys.add(key);
        String unionId = null;
        // The union id is read only when the component is this package's AdCustom subtype;
        // otherwise it stays null.
        if (adCustom instanceof AdCustom) {
            unionId = ((AdCustom) adCustom).getUnionId();
        }
        Page page = adCustom.getPage();
        String pagePath = null;
        if (page != null) {
            pagePath = page.getPath();
        }

        // The listener captures this call's adCustom, so the results of this request attach to
        // this component's host view.
        HybridMessage hybridMessage = new HybridMessage(context, provider, pageId, nPageId,
                pagePath, unionId, hapEngine.getPackage(), hapEngine.getVersionCode(),
                hapEngine, upBiz, downBiz, new AdEventListener() {

            // Records the view under the key rebuilt from posID and pageId1, stores its app info
            // under a random 32-character hex tag (a UUID without hyphens), and sends a load
            // event. A null view returns before the loading mark is removed, so the key stays in
            // loadingKeys until it is cleared elsewhere.
            @Override
            public void onAdLoaded(String posID, int pageId1, int hybridPageId, VivoNativeExpressView expressView) {
                if (expressView == null) {
                    return;
                }
                String key = buildKey(posID, pageId1);
                loadingKeys.remove(key);

                loadedViews.put(key, expressView);
                addPageKey(hybridPageId, key);
                String tag = UUID.randomUUID().toString().replaceAll("-", "");
                AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                if (adDataProvider instanceof AdDataProviderImpl) {
                    ((AdDataProviderImpl) adDataProvider).putAppInfo(tag, expressView.getAppInfo());
                }
                notifyLoad(pageId1, hybridPageId);
                if (adCustom == null) {
                    return;
                }

                // The view is attached only when the result is for this component's ref. Otherwise
                // it stays in loadedViews for a later loadAd(Context, ...) call.
                if (pageId1 == adCustom.getRef()) {
                    ViewParent parent = expressView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(expressView);
                    }
                    ViewGroup container = (ViewGroup) adCustom.getHostView();
                    if (container != null) {
                        container.removeAllViews();
                        container.addView(expressView);
                    }
                }
            }

            // Records the failure under the rebuilt key and lists it for the page so the page
            // listener can later clear it. It then reports the error, and the host is emptied when
            // the returned id matches the component's ref.
            @Override
            public void onAdFailed(String posId, int pageId, int hybridPageId, int errorCode, String errorMsg) {
                String key = buildKey(posId, pageId);

                loadingKeys.remove(key);
                // Once marked failed, later loadAd(Context, ...) calls for this key empty the host
                // instead of requesting again, until destroyLoadedAdView(String, int) or the page listener clears
                // the mark.
                failedKeys.add(key);
                addPageKey(hybridPageId, key);
                if (adCustom == null) {
                    return;
                }

                notifyErrorAndClear(pageId, hybridPageId, errorCode, errorMsg, adCustom);
            }

            // Forwards the show event only; the view itself is not touched.
            @Override
            public void onAdShow(String posId, int pageId, int hybridPageId, VivoNativeExpressView expressView) {
                notifyShow(pageId, hybridPageId);
            }

            // Forwards the click with its area; no ad id is passed.
            @Override
            public void onAdClick(String posId, int pageId, int hybridPageId, ClickInfo clickInfo, VivoNativeExpressView expressView) {

                notifyClick(pageId, hybridPageId, null, clickInfo);
            }

            @Override
            public void onAdClose(String posId, int pageId, int hybridPageId, VivoNativeExpressView expressView) {
                // Like a failure, a closed key makes loadAd(Context, ...) empty the host rather than
                // reload.
                closedKeys.add(buildKey(posId, pageId));
                // Removing the view from loadedViews before destroying it means no later loadAd
                // can reattach it.
                loadedViews.remove(buildKey(posId, pageId));
                notifyClose(pageId, hybridPageId);
                if (expressView != null) {
                    expressView.destroy();
                }

            }


            // Sends the appstatuschanged and statuschanged events first. When an activity and a
            // builder are given, the status is then reported through AdReportHelper, with a flag
            // that is true if the component listens for either event name.
            @Override
            public void onAppStatusChanged(Activity activity, AdParamsProvider.Builder builder, int pageId, int hybridPageId, String posId) {
                notifyStatusChanged(pageId, hybridPageId, null, posId);

                if (adCustom != null && activity != null && builder != null) {
                    boolean isDownLoadStarted = adCustom.getDomEvents().contains("appstatuschanged")
                            || adCustom.getDomEvents().contains("statuschanged");

                    AdReportHelper.reportAdStatus(activity, builder.getPackageName(), builder.getChannel(), posId, "6", isDownLoadStarted);
                }


            }
        });
        // Starts the request; results arrive later through the listener above.
        hybridMessage.load();
    }

    /**
     * Places a preloaded view into a rendered slot. Pending keys empty the host, and an existing
     * rendered view is reattached; otherwise the cachedViews entry for the ad id is taken. A
     * missing or expired entry reports error 2000.
     */
    @Override
    public void showAd(Context context, String provider, int pageId, org.brivirel.widgets.adcustom.AdCustom adCustom) {
        if (adCustom == null) {
            return;
        }
        callback = adCustom.getCallback();
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        String key = buildKey(provider, pageId);
        // As in loadAd, a null host lets the method continue past this check.
        if (pendingKeys.contains(key)) {
            ViewGroup parent = (ViewGroup) adCustom.getHostView();
            if (parent != null) {
                parent.removeAllViews();
                return;
            }
        }
        // Follows the same reuse rule as loadAd: nothing is done if the view is already the host's
        // first child; otherwise the view is retagged and moved.
        VivoNativeExpressView expressAdView = renderedViews.get(key);
        if (expressAdView != null) {
            ViewGroup parent = (ViewGroup) adCustom.getHostView();
            if (parent != null) {
                if (parent.getChildCount() > 0 && parent.getChildAt(0) == expressAdView) {
                    return;
                }
                expressAdView.setTag(R.id.tag_ref, Integer.valueOf(adCustom.getRef()));
                expressAdView.setTag(R.id.tag_page_id, Integer.valueOf(adCustom.getPageId()));
                ViewParent trueParent = expressAdView.getParent();
                if (trueParent instanceof ViewGroup) {
                    ((ViewGroup) trueParent).removeView(expressAdView);
                }
                parent.removeAllViews();
                parent.addView(expressAdView);
            }
            return;
        }
        VivoNativeExpressView cachedView = null;

        if (!TextUtils.isEmpty(provider)) {

            // Finds the entry whose key equals the ad id; because map keys are unique, at most one
            // matches.
            Set<String> keys = cachedViews.keySet();

            for (String k : keys) {

                if (k.equals(provider)) {

                    cachedView = cachedViews.get(k);

                }

            }


        }
        if (cachedView != null) {
            // removeQueuedView runs before cachedViews.remove because it finds the view to drop
            // from the queue through its cachedViews entry. In the reverse order, the queue would
            // keep the destroyed view.
            if (isExpired(cachedView)) {
                cachedView.destroy();
                removeQueuedView(provider);
                cachedViews.remove(provider);
                notifyError(adCustom.getRef(), adCustom.getPageId(), 2000, "adCustom is null");
                return;
            }

            cachedView.setTag(R.id.tag_ref, Integer.valueOf(adCustom.getRef()));
            cachedView.setTag(R.id.tag_page_id, Integer.valueOf(adCustom.getPageId()));
            notifyLoad(adCustom.getRef(), adCustom.getPageId());
            // Moves the view from the preload stores into renderedViews, and lists its key under
            // the page id so that page removal destroys it.
            renderedViews.put(key, cachedView);
            addPageClosedKey(adCustom.getPageId(), key);

            // Again the queue is cleaned first and the map second, for the same lookup reason.
            removeQueuedView(provider);

            cachedViews.remove(provider);

            ViewGroup parent = (ViewGroup) adCustom.getHostView();
            if (parent != null) {
                parent.removeAllViews();
                // The view is detached from any old parent before being added, as addView
                // requires.
                if (cachedView.getParent() != null) {
                    ((ViewGroup) cachedView.getParent()).removeView(cachedView);
                }
                parent.addView(cachedView);
            }
        } else {
            notifyError(adCustom.getRef(), adCustom.getPageId(), 2000, "adCustom is null");
        }
    }

    /**
     * Adds a key that showAd then treats as blocked, emptying the host. Keys take the buildKey
     * form, such as "pos1&12". Duplicates are kept in the list, and each single remove drops only
     * one copy.
     */
    public void addPendingKey(String key) {
        pendingKeys.add(key);
    }

    /**
     * Registers a single page-remove listener on the view's RootView. The flag is set only once a
     * RootView is found, so a call with a null or different view can be repeated later.
     */
    @Override
    public void trackPages(final HybridView hybridView) {
        if (listenerAttached) {
            return;
        }
        if (hybridView != null) {
            View pageView = hybridView.getWebView();
            if (pageView instanceof RootView) {
                listenerAttached = true;
                ((RootView) pageView).addPageRemoveActionListener(new RootView.OnPageRemoveListener() {
                    // Frees a removed page. The page's pageKeys lose their closed, failed and
                    // loading marks, and their loaded views are detached and destroyed; then its
                    // rendered keys lose their pending marks, and those views are destroyed too.
                    // The method always returns false.
                    @Override
                    public boolean onPageRemoved(int key) {
                        ArrayList<String> keylist = pageKeys.get(key);
                        pageKeys.remove(key);
                        if (keylist != null && keylist.size() > 0) {
                            closedKeys.removeAll(keylist);
                            failedKeys.removeAll(keylist);
                            loadingKeys.removeAll(keylist);
                            for (String k : keylist) {
                                if (TextUtils.isEmpty(k)) {
                                    continue;
                                }
                                VivoNativeExpressView expressAdView = loadedViews.remove(k);
                                if (expressAdView != null) {
                                    ViewParent parent = expressAdView.getParent();
                                    if (parent instanceof ViewGroup) {
                                        ((ViewGroup) parent).removeView(expressAdView);
                                    }
                                    expressAdView.destroy();
                                }
                            }
                        }
                        // This early return only skips the rendered half; the loaded half above
                        // has already run.
                        if (pageClosedKeys == null || pageClosedKeys.size() <= 0) {
                            return false;
                        }
                        ArrayList<String> closelist = pageClosedKeys.get(key);
                        pageClosedKeys.remove(key);
                        if (closelist == null || closelist.size() <= 0) {
                            return false;
                        }
                        pendingKeys.removeAll(closelist);

                        for (String k : closelist) {
                            if (TextUtils.isEmpty(k)) {
                                continue;
                            }
                            VivoNativeExpressView expressAdView = renderedViews.remove(k);
                            if (expressAdView != null) {
                                ViewParent parent = expressAdView.getParent();
                                if (parent instanceof ViewGroup) {
                                    ((ViewGroup) parent).removeView(expressAdView);
                                }
                                expressAdView.destroy();
                            }
                        }
                        return false;
                    }

                    // Resets the key lists used by loadAd, clears pageKeys, and destroys the
                    // loaded, rendered and preloaded views. pendingKeys and pageClosedKeys are
                    // left as they are.
                    @Override
                    public void onAllPagesRemoved() {
                        listenerAttached = false;
                        closedKeys.clear();
                        failedKeys.clear();
                        loadingKeys.clear();
                        pageKeys.clear();
                        destroyLoadedViews();
                        destroyCachedViews();
                    }
                });
            }
        }
    }

    /**
     * Destroys all preloaded ad views.
     */
    @Override
    public void destroyAllAdViews() {
        destroyCachedViews();
    }

    /**
     * Detaches and destroys every loaded and rendered view, then clears both maps and pageFlags;
     * the key lists are cleared by onAllPagesRemoved.
     */
    private void destroyLoadedViews() {
        for (VivoNativeExpressView expressAdView : loadedViews.values()) {
            if (expressAdView == null) {
                continue;
            }
            ViewParent parent = expressAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(expressAdView);
            }
            expressAdView.destroy();
        }
        for (VivoNativeExpressView expressAdView : renderedViews.values()) {
            if (expressAdView == null) {
                continue;
            }
            ViewParent parent = expressAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(expressAdView);
            }
            expressAdView.destroy();
        }
        renderedViews.clear();
        loadedViews.clear();
        pageFlags.clear();
    }

    /**
     * Destroys every view in each ad id's queue and then every view in cachedViews, and clears
     * both stores. Entries with an empty key are skipped in the loops but are still dropped by
     * clear().
     */
    private void destroyCachedViews() {
        Set<String> keys = viewQueues.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Queue<VivoNativeExpressView> cacheQueue = viewQueues.get(key);
            if (cacheQueue != null && !cacheQueue.isEmpty()) {
                for (VivoNativeExpressView expressView : cacheQueue) {
                    if (expressView == null) {
                        continue;
                    }
                    expressView.destroy();
                }
            }
        }


        Set<String> cacheKeys = cachedViews.keySet();
        for (String key : cacheKeys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            VivoNativeExpressView expressView = cachedViews.get(key);
            if (expressView == null) {
                continue;
            }

            expressView.destroy();
        }

        cachedViews.clear();
        viewQueues.clear();

    }

    /**
     * Joins the ad id and the page id with "&", so "pos1" and 12 give "pos1&12"; a null provider
     * gives "null&12".
     */
    private String buildKey(String provider, int pageId) {
        return provider + "&" + pageId;
    }

    /**
     * Appends without a duplicate check, so a key can appear twice for a page; the listener's
     * removeAll and per-key removal handle the duplicates.
     */
    private void addPageKey(int pageId, String key) {
        ArrayList<String> list = pageKeys.get(pageId);
        if (list == null) {
            list = new ArrayList<>();
            pageKeys.put(pageId, list);
        }
        list.add(key);
    }

    /**
     * Same as addPageKey, but for the keys of views placed by showAd.
     */
    private void addPageClosedKey(int pageId, String key) {
        ArrayList<String> list = pageClosedKeys.get(pageId);
        if (list == null) {
            list = new ArrayList<>();
            pageClosedKeys.put(pageId, list);
        }
        list.add(key);
    }

    /**
     * Keeps at most three preloaded views per ad id; the oldest one is destroyed when full.
     */
    public synchronized void cacheView(String provider, VivoNativeExpressView nativeExpressAdView, String pagepath) {
        // An empty ad id cannot be queued, so the given view is destroyed and dropped.
        if (TextUtils.isEmpty(provider)) {

            if (nativeExpressAdView != null) {
                nativeExpressAdView.destroy();
            }

            return;
        }


        Queue<VivoNativeExpressView> cacheQueue = viewQueues.get(provider);
        if (cacheQueue != null) {

            // When the queue is full, the oldest view is polled, its cachedViews entry is found by
            // equality and removed, and the view is destroyed. For a queue [a, b, c], caching d
            // destroys a and leaves [b, c, d].
            if (cacheQueue.size() >= 3) {

                VivoNativeExpressView expressView = cacheQueue.poll();
                if (expressView != null) {
                    Set<String> pks = cachedViews.keySet();
                    for (String pk : pks) {
                        if (TextUtils.isEmpty(pk)) {
                            continue;
                        }
                        VivoNativeExpressView v = cachedViews.get(pk);
                        if (v == null) {
                            continue;
                        }
                        if (v.equals(expressView)) {
                            cachedViews.remove(pk);
                            break;
                        }
                    }

                    expressView.destroy();

                }

            }

            // LinkedBlockingQueue and ConcurrentHashMap reject null, so both the view and pagepath
            // must be non-null or a NullPointerException is thrown.
            cacheQueue.offer(nativeExpressAdView);

            cachedViews.put(pagepath, nativeExpressAdView);

        } else {

            // The first view for this ad id starts a new queue.
            Queue<VivoNativeExpressView> expressViewQueue = new LinkedBlockingQueue<>();
            expressViewQueue.offer(nativeExpressAdView);
            viewQueues.put(provider, expressViewQueue);

            cachedViews.put(pagepath, nativeExpressAdView);
        }

        // App info is stored under the pagepath, the same key used in cachedViews.
        String tag = pagepath;

        AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        if (adDataProvider instanceof AdDataProviderImpl) {
            adDataProvider.putAppInfo(tag, nativeExpressAdView.getAppInfo());

        }


    }

    /**
     * Looks up the view cached under the given key, removes it from the first queue that holds it,
     * and stops there. Callers must run this before removing the cachedViews entry; otherwise no
     * view is found and the queues stay unchanged.
     */
    public void removeQueuedView(String pagepath) {
        if (cachedViews == null) {
            return;
        }
        VivoNativeExpressView view = cachedViews.get(pagepath);
        if (view != null) {

            Iterator<String> vqs = viewQueues.keySet().iterator();
            while (vqs.hasNext()) {
                boolean isbreak = false;
                String key = vqs.next();
                Queue<VivoNativeExpressView> queue = viewQueues.get(key);
                if (queue != null) {
                    for (VivoNativeExpressView it : queue) {
                        if (it == null) {
                            continue;
                        }
                        if (it.equals(view)) {
                            // Removing during the loop and then breaking out is allowed, because
                            // LinkedBlockingQueue iterators are weakly consistent.
                            queue.remove(view);
                            isbreak = true;
                            break;
                        }
                    }
                }
                if (isbreak) {
                    break;
                }
            }

        }
    }

    /**
     * Removes the first cachedViews entry whose view equals the given one. The queues are not
     * touched, which is why loadAd and removeExpiredViews call this after polling.
     */
    public void removeCachedView(VivoNativeExpressView view) {
        if (cachedViews == null) {
            return;
        }
        if (view == null) {
            return;
        }
        Set<String> keys = cachedViews.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            VivoNativeExpressView image = cachedViews.get(key);
            if (image.equals(view)) {
                cachedViews.remove(key);

                break;
            }
        }
    }


    /**
     * Reverse lookup: returns the slot key under which showAd rendered the view, or null when the
     * view is not rendered.
     */
    public String findRenderedKey(VivoNativeExpressView view) {

        if (renderedViews != null) {
            Set<String> keys = renderedViews.keySet();

            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                VivoNativeExpressView image = renderedViews.get(key);

                if (image.equals(view)) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when the page id maps to Boolean.TRUE; a missing entry reads as false.
     */
    public boolean getPageFlag(int key) {
        if (pageFlags != null) {
            return Boolean.TRUE.equals(pageFlags.get(key));
        }

        return false;
    }

    public void setAdError(VivoAdError error) {
        adError = error;
    }

    /**
     * Updates only page ids already present in pageFlags; an unknown id is ignored rather than
     * added.
     */
    public void updatePageFlag(int pageId, boolean request) {
        if (pageFlags != null) {
            if (pageFlags.containsKey(pageId)) {
                pageFlags.put(pageId, request);
            }
        }
    }

    /**
     * Returns true when a preloaded view is cached under the ad id, or when a rendered view exists
     * for the slot buildKey(adId, ref); for "a1" and ref 5, that slot key is "a1&5".
     */
    public boolean hasAd(String adId, int ref) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }

        if (!cachedViews.isEmpty()) {
            for (String k : cachedViews.keySet()) {
                if (TextUtils.isEmpty(k)) {
                    continue;
                }
                if (k.equals(adId)) {
                    return true;
                }
            }
        }

        if (!renderedViews.isEmpty()) {
            for (String k : renderedViews.keySet()) {

                String key = buildKey(adId, ref);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (k.equals(key)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns the cachedViews entry whose key equals the ad id, or null for an empty id or no
     * match; the view stays cached.
     */
    public VivoNativeExpressView getCachedView(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        if (cachedViews.isEmpty()) {
            return null;
        }
        for (String k : cachedViews.keySet()) {
            if (TextUtils.isEmpty(k)) {
                continue;
            }
            if (k.equals(adId)) {
                return cachedViews.get(k);
            }
        }
        return null;
    }


    /**
     * Trims expired views from the head of the ad id's queue, destroying each one and dropping it
     * from cachedViews. It stops at the first fresh view, so later views are not checked: for
     * [expired a, fresh b, expired c], only a is removed.
     */
    public void removeExpiredViews(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (viewQueues == null || viewQueues.isEmpty()) {
            return;
        }

        if (viewQueues.containsKey(adId)) {
            Queue<VivoNativeExpressView> queue = viewQueues.get(adId);
            if (queue != null) {
                while (queue.peek() != null) {

                    VivoNativeExpressView ea = queue.peek();
                    if (!isExpired(ea)) {
                        return;
                    }
                    if (ea != null) {
                        ea.destroy();
                    }
                    queue.poll();
                    removeCachedView(ea);

                }

            }
        }
    }

    /**
     * Returns true when another view may be cached for the ad id, that is, when no queue exists
     * yet or the queue holds fewer than three views, matching the cap in cacheView. An empty id
     * gives false.
     */
    public boolean canCache(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }

        Queue<VivoNativeExpressView> queue = this.viewQueues.get(adId);
        if (queue != null) {
            return queue.size() < 3;
        }

        return true;
    }

    /**
     * A view without a load time or loaded 45 minutes ago or earlier counts as expired.
     */
    private boolean isExpired(VivoNativeExpressView expressAdView) {
        // A null view counts as expired. The load time must be a Long tag in milliseconds; 45 * 60
        // * 1000 is 2,700,000 ms, so a view loaded at time T is expired from T + 2,700,000 on.
        if (expressAdView == null) {
            return true;
        }
        Object loadObje = expressAdView.getTag(R.id.tag_load_time);
        if (loadObje instanceof Long) {
            long loadTime = (long) loadObje;
            long now = System.currentTimeMillis();
            if (now - loadTime >= 45 * 60 * 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * Validates input first: an empty ad id or a zero price returns code 202 with each problem
     * appended, so both together give "sendWinNotification adid is null price is invalid". A
     * missing cached view returns 1003. Otherwise the price goes to the view, and any error stored
     * in adError by then is returned once and cleared; if there is none, code 0 is returned.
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
            return AdDataUtils.buildResultResponse(202, builder.toString());
        }

        VivoNativeExpressView expressAdView = getCachedView(adId);
        if (expressAdView == null) {
            Logger.e("CustomAdDataProxyImpl", "sendWinNotification custom ad is null");

            return AdDataUtils.buildResultResponse(1003, "internal error");
        }
        expressAdView.sendWinNotification(price);

        if (adError != null) {
            int errorCode = adError.getCode();
            String errorMsg = adError.getMsg();
            adError = null;
            return AdDataUtils.buildResultResponse(errorCode, errorMsg);
        }
        return AdDataUtils.buildResultResponse(0, "success");
    }


    /**
     * Same flow as sendWinNotification, except that reason must also be non-zero; reason 0 and
     * price 0 give "sendLossNotification reason is invalid price is invalid".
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
            return AdDataUtils.buildResultResponse(202, builder.toString());
        }

        VivoNativeExpressView expressAdView = getCachedView(adId);
        if (expressAdView == null) {
            Logger.e("CustomAdDataProxyImpl", "sendLossNotification custom ad is null");

            return AdDataUtils.buildResultResponse(1003, "internal error");
        }
        expressAdView.sendLossNotification(reason, price);
        if (adError != null) {
            int errorCode = adError.getCode();
            String errorMsg = adError.getMsg();
            adError = null;
            return AdDataUtils.buildResultResponse(errorCode, errorMsg);
        }
        return AdDataUtils.buildResultResponse(0, "success");
    }


    /**
     * Sends an error event, then empties the host only when hybridPageId equals the component's
     * ref, so a result for another ref leaves this host alone.
     */
    private void notifyErrorAndClear(int hybridPageId, int renderPageId, int errorCode, String errorMsg,
            org.brivirel.widgets.adcustom.AdCustom adCustom) {
        notifyError(hybridPageId, renderPageId, errorCode, errorMsg);
        if (adCustom == null) {
            return;
        }

        if (hybridPageId == adCustom.getRef()) {
            ViewGroup container = (ViewGroup) adCustom.getHostView();
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    /**
     * Does nothing without a callback. The error map carries errCode and errMsg, and the callback
     * takes renderPageId before hybridPageId, the reverse of this method's parameter order.
     */
    private void notifyError(int hybridPageId, int renderPageId, int errorCode, String errorMsg) {
        if (callback != null) {
            Map<String, Object> exception = new HashMap<>(1);
            exception.put("errCode", errorCode);
            exception.put("errMsg", errorMsg);
            callback.onJsEventCallback(renderPageId, hybridPageId, "error",
                    null, exception, null);
        }
    }

    /**
     * Sends a load event with no data, swapping the ids for the callback in the same way as
     * notifyError.
     */
    private void notifyLoad(int hybridPageId, int renderPageId) {
        if (callback != null) {
            callback.onJsEventCallback(renderPageId, hybridPageId, "load",
                    null, null, null);
        }
    }

    /**
     * Click area 1 or 2 is passed as is, and any other value becomes 0, so 3 gives area 0. Without
     * clickInfo no area key is set, and adid is added only when given.
     */
    public void notifyClick(int hybridPageId, int renderPageId, String adId, ClickInfo clickInfo) {
        if (callback != null) {
            Map<String, Object> areaMap = new HashMap<>();
            if (!TextUtils.isEmpty(adId)) {
                areaMap.put("adid", adId);
            }
            if (clickInfo != null) {
                int clickArea = clickInfo.getClickArea();
                if (1 == clickArea || 2 == clickArea) {
                    areaMap.put("area", clickArea);
                } else {
                    areaMap.put("area", 0);
                }
            }
            callback.onJsEventCallback(renderPageId, hybridPageId, "click",
                    null, areaMap, null);
        }
    }


    /**
     * Sends the same map under two event names, appstatuschanged and then statuschanged; status
     * and adid are set only when non-empty.
     */
    public void notifyStatusChanged(int hybridPageId, int renderPageId, String adId, String status) {
        if (callback != null) {
            Map<String, Object> statusMap = new HashMap<>();
            if (!TextUtils.isEmpty(status)) {
                statusMap.put("status", status);
            }
            if (!TextUtils.isEmpty(adId)) {
                statusMap.put("adid", adId);
            }
            callback.onJsEventCallback(renderPageId, hybridPageId, "appstatuschanged",
                    null, statusMap, null);
            callback.onJsEventCallback(renderPageId, hybridPageId, "statuschanged",
                    null, statusMap, null);
        }
    }

    public void notifyShow(int hybridPageId, int renderPageId) {
        if (callback != null) {
            callback.onJsEventCallback(renderPageId, hybridPageId, "show",
                    null, null, null);
        }
    }

    public void notifyClose(int hybridPageId, int renderPageId) {
        if (callback != null) {
            callback.onJsEventCallback(renderPageId, hybridPageId, "close",
                    null, null, null);
        }
    }


    /**
     * loadAd passes an implementation of this interface to HybridMessage; its handlers rebuild the
     * slot key from posId and pageId and use hybridPageId for page lists and events.
     */
    public interface AdEventListener {
        void onAdLoaded(String posId, int pageId, int hybridPageId, VivoNativeExpressView expressView);

        void onAdFailed(String posId, int pageId, int hybridPageId, int errorCode, String errorMsg);

        void onAdShow(String posId, int pageId, int hybridPageId, VivoNativeExpressView expressView);

        void onAdClick(String posId, int pageId, int hybridPageId, ClickInfo clickInfo, VivoNativeExpressView expressView);

        void onAdClose(String posId, int pageId, int hybridPageId, VivoNativeExpressView expressView);

        void onAppStatusChanged(Activity activity, AdParamsProvider.Builder builder, int pageId, int hybridPageId, String posId);

    }


}
