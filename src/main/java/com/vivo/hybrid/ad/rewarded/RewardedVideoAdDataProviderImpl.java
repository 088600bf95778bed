/*
 * Caches preloaded rewarded video presenters so later calls can find them by request id, and
 * destroys them once the hosting app's pages are all gone. putAd fills the cache; findAd,
 * getAdCount, canLoadMore and the two JSON builders read it; removeAd drops one entry. attach
 * hooks a RootView's page-remove listener once. When all pages are removed, the attached flag
 * resets and releaseAll destroys every cached presenter. Only attach is synchronized; the maps
 * themselves are ConcurrentHashMap.
 */
package com.vivo.hybrid.ad.rewarded;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.ad.adapter.banner.RewardedVideoAdPrePresenter;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.HybridView;
import org.brivirel.render.RootView;
import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

public class RewardedVideoAdDataProviderImpl implements RewardedVideoAdProvider {
    private int adCountLimit = 1;
    /**
     * Outer key is the ad source from the presenter's getAdSource, inner key the request id.
     * ConcurrentHashMap rejects null keys and values, and putAd returns before any put when an id
     * or the loader is null.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, RewardedVideoAdPrePresenter>> adCache = new ConcurrentHashMap<>();
    /**
     * Set only once a listener is registered; a view that is not a RootView leaves it false, so
     * attach can be tried again.
     */
    private boolean attached = false;

    @Override
    public synchronized void attach(HybridView view) {
        if (attached) {
            return;
        }
        if (view != null) {
            View webView = view.getWebView();
            if (webView instanceof RootView) {
                attached = true;
                ((RootView) webView).addPageRemoveActionListener(new RootView.OnPageRemoveListener() {
                    @Override
                    public void onAllPagesRemoved() {
                        attached = false;
                        releaseAll();
                    }

                    @Override
                    public boolean onPageRemoved(int state) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The argument is matched against inner keys, which putAd fills with request ids. So the adid
     * a preloader answered with finds its presenter. Sources are searched in map order and the
     * first hit is returned.
     */
    public RewardedVideoAdPrePresenter findAd(String adSource) {
        if (adCache == null) {
            return null;
        }
        if (TextUtils.isEmpty(adSource)) {
            return null;
        }
        for (ConcurrentHashMap<String, RewardedVideoAdPrePresenter> item : adCache.values()) {
            if (item != null && item.containsKey(adSource)) {
                return item.get(adSource);
            }
        }
        return null;
    }

    /**
     * Counts the presenters under one ad source; an unknown or empty id gives 0.
     */
    public int getAdCount(String posId) {
        if (adCache == null) {
            return 0;
        }
        if (TextUtils.isEmpty(posId)) {
            return 0;
        }
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adMap = adCache.get(posId);
        return adMap == null ? 0 : adMap.size();
    }

    /**
     * Removes the first inner entry with this key and stops; the presenter is not destroyed here.
     */
    public void removeAd(String adSource) {
        if (adCache == null) {
            return;
        }
        if (TextUtils.isEmpty(adSource)) {
            return;
        }
        if (adCache != null) {
            Collection<ConcurrentHashMap<String, RewardedVideoAdPrePresenter>> adCacheValues = adCache.values();
            for (ConcurrentHashMap<String, RewardedVideoAdPrePresenter> item : adCacheValues) {
                if (item == null) {
                    continue;
                }
                if (item.containsKey(adSource)) {
                    item.remove(adSource);
                    return;
                }
            }
        }
    }

    /**
     * An empty request id destroys the loader without storing it. A null loader, or one with an
     * empty ad source, returns without storing or destroying. The source's map is created on first
     * use. A repeated request id replaces the earlier presenter without destroying it.
     */
    public void putAd(String requestId, RewardedVideoAdPrePresenter loader) {
        if (TextUtils.isEmpty(requestId)) {
            if (null != loader) {
                loader.destroy();
            }
            return;
        }
        if (adCache == null) {
            return;
        }
        if (loader == null) {
            return;
        }
        String posId = loader.getAdSource();
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adMap = adCache.get(posId);
        if (adMap == null) {
            adMap = new ConcurrentHashMap<>();
            adCache.put(posId, adMap);
        }
        adMap.put(requestId, loader);
    }

    /**
     * Looks only at the source's current map; two cached ads give true, three give false, and an
     * empty id gives false.
     */
    public boolean canLoadMore(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return false;
        }
        if (adCache == null) {
            return false;
        }
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adMap = adCache.get(posId);
        // at most 3 cached ads per position
        return adMap == null || adMap.size() < 3;
    }

    /**
     * Destroys every cached presenter and empties each inner map but keeps the source keys, so
     * afterwards getAdCount reports 0 and canLoadMore true for them.
     */
    private void releaseAll() {
        if (adCache == null) {
            return;
        }
        Set<String> posIdSet = adCache.keySet();
        for (String item : posIdSet) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adMap = adCache.get(item);
            Set<String> reqIdSet = adMap.keySet();
            for (String reqId : reqIdSet) {
                RewardedVideoAdPrePresenter loader = adMap.get(reqId);
                if (loader != null) {
                    loader.destroy();
                }
            }
            adMap.clear();
        }
    }

    public int getAdCountLimit() {
        return adCountLimit;
    }

    public void setAdCountLimit(int limit) {
        this.adCountLimit = limit;
    }

    /**
     * Returns {"adList":[{"adid","price","priceLevel"},…]} for one source, or null when the whole
     * cache is empty, the id is empty, or the source has no ads. price is omitted when 0 and
     * priceLevel when empty. The count is checked after adding, so adCount 0 still yields one
     * entry; adCount 2 with three cached ads lists two, in map iteration order.
     */
    public JSONObject buildAdListJson(String posId, Context context, int adCount) {
        if (adCache.size() == 0) {
            return null;
        }
        if (adCache.size() < 0) {
            return null;
        }
        if (TextUtils.isEmpty(posId)) {
            return null;
        }
        JSONObject adObj = new JSONObject();
        JSONArray adJsonArray = new JSONArray();
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adList = adCache.get(posId);
        if (adList != null && adList.size() > 0) {
            try {
                adObj.put("adList", adJsonArray);
                int adCounter = 0;
                Collection<RewardedVideoAdPrePresenter> presenterCollection = adList.values();
                for (RewardedVideoAdPrePresenter item : presenterCollection) {
                    JSONObject adLoader = new JSONObject();
                    adLoader.put("adid", item.getAdId());
                    if (item.getPrice() != 0) {
                        adLoader.put("price", item.getPrice());
                    }
                    if (!TextUtils.isEmpty(item.getPriceLevel())) {
                        adLoader.put("priceLevel", item.getPriceLevel());
                    }
                    adJsonArray.put(adLoader);
                    adCounter++;
                    if (adCounter >= adCount) {
                        break;
                    }
                }
                return adObj;
            } catch (Exception ex) {
                Logger.e("RewardedVideoAdDataProviderImpl", ex.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Same output as buildAdListJson over the source's cached ads plus preAdList; a preAdList
     * entry with the same request id replaces the cached one. Something must be cached for posId:
     * preAdList alone yields null. adCount trims the merged list the same way, so at least one
     * entry is written.
     */
    public JSONObject buildMergedAdListJson(int adCount, String posId, ConcurrentHashMap<String, RewardedVideoAdPrePresenter> preAdList) {
        if (adCache.size() == 0) {
            return null;
        }
        if (adCache.size() < 0) {
            return null;
        }
        if (TextUtils.isEmpty(posId)) {
            return null;
        }
        JSONObject adObj = new JSONObject();
        JSONArray adJsonArray = new JSONArray();
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> adList = adCache.get(posId);
        if (adList != null && adList.size() > 0) {
            // A fresh map, so adding the preAdList entries leaves the cache unchanged.
            ConcurrentHashMap<String, RewardedVideoAdPrePresenter> mergedAdList = new ConcurrentHashMap<>();
            Set<String> reqIdSet = adList.keySet();
            for (String reqId : reqIdSet) {
                RewardedVideoAdPrePresenter loader = adList.get(reqId);
                if (loader != null) {
                    mergedAdList.put(reqId, loader);
                }
            }
            if (preAdList != null) {
                Set<String> preReqIdSet = preAdList.keySet();
                for (String reqId : preReqIdSet) {
                    RewardedVideoAdPrePresenter loader = preAdList.get(reqId);
                    if (loader != null) {
                        mergedAdList.put(reqId, loader);
                    }
                }
            }
            try {
                adObj.put("adList", adJsonArray);
                int counter = 0;
                Collection<RewardedVideoAdPrePresenter> values = mergedAdList.values();
                for (RewardedVideoAdPrePresenter item : values) {
                    JSONObject adLoader = new JSONObject();
                    adLoader.put("adid", item.getAdId());
                    if (item.getPrice() != 0) {
                        adLoader.put("price", item.getPrice());
                    }
                    if (!TextUtils.isEmpty(item.getPriceLevel())) {
                        adLoader.put("priceLevel", item.getPriceLevel());
                    }
                    adJsonArray.put(adLoader);
                    counter++;
                    if (counter >= adCount) {
                        break;
                    }
                }
                return adObj;
            } catch (Exception ex) {
                Logger.e("RewardedVideoAdDataProviderImpl", ex.getMessage());
                return null;
            }
        }
        return null;
    }
}
