/*
 * Caches preloaded interstitial ad presenters in a two-level map: the outer key is the ad token
 * the presenter returns from getAdToken, and the inner key is the pre-request ID it was stored
 * under. putAd files a presenter, getAd and removeAd find one by pre-request ID across every slot,
 * and getAdCount, hasCapacity and both JSON builders read one slot by its token. bindView hooks
 * the first RootView it gets, so that removing all pages destroys every cached presenter and lets
 * a later bindView hook a view again.
 */
package com.vivo.hybrid.ad.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

import com.vivo.hybrid.ad.adapter.banner.InsertAdPresenter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.HybridView;
import org.brivirel.render.RootView;
import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAdDataProviderImpl implements InterstitialDataProvider {

    private int maxCount = 1;

    /**
     * Each inner map owns its presenters until removeAd takes them out or releaseAll destroys
     * them.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, InsertAdPresenter>> adCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, InsertAdPresenter>>();
    /**
     * Set once a page-removal listener is registered, so repeated bindView calls add no duplicate
     * listener.
     */
    private boolean listening = false;


    @Override
    public synchronized void bindView(HybridView hybridView) {
        if (listening) {
            return;
        }

        if (hybridView == null){
            return;
        }

        View root = hybridView.getWebView();

        // Only a RootView can report page removal; for any other view the flag stays false, so a
        // later call may try again.
        if (root instanceof RootView) {
            listening = true;
            ((RootView)root).addPageRemoveActionListener(new RootView.OnPageRemoveListener() {
                @Override
                public void onAllPagesRemoved() {
                    // Clearing the flag first lets the next bindView register on a new root view.
                    listening = false;
                    releaseAll();
                }

                @Override
                public boolean onPageRemoved(int action) {
                    return false;
                }
            });
        }
    }

    /**
     * 按预请求ID在所有缓存中查找广告
     *
     * @return return null when no value
     */
    public InsertAdPresenter getAd(String adID) {
        if (adCache == null){
            return null;
        }

        if (TextUtils.isEmpty(adID)) {
            return null;
        }

        // A pre-request ID may sit under any token, so every slot is scanned and the first one
        // holding the ID wins.
        for (ConcurrentHashMap<String, InsertAdPresenter> adMap : adCache.values()) {
            if (adMap != null && adMap.containsKey(adID)) {
                return adMap.get(adID);
            }
        }

        return null;
    }

    /**
     * 获取某广告位已预请求的广告数量
     *
     * @return return 0 when no value
     */
    public int getAdCount(String adID) {
        if (adCache == null){
            return 0;
        }

        if (TextUtils.isEmpty(adID)) {
            return 0;
        }

        ConcurrentHashMap<String, InsertAdPresenter> adMap;

        // Here the argument is the outer key, so it must be an ad token, not a pre-request ID.
        adMap = adCache.get(adID);

        if (adMap != null) {
            return adMap.size();
        }

        return 0;
    }

    public void removeAd(String adID) {
        if (adCache == null){
            return;
        }

        if (TextUtils.isEmpty(adID)) {
            return;
        }

        // Stops after the first slot that holds the ID, and the removed presenter is not destroyed
        // here.
        for (ConcurrentHashMap<String, InsertAdPresenter> adMap : adCache.values()) {
            if (adMap != null && adMap.containsKey(adID)) {
                adMap.remove(adID);
                break;
            }
        }
    }

    // 每个广告位最多缓存3个广告
    public boolean hasCapacity(String adID) {
        if (TextUtils.isEmpty(adID)) {
            return false;
        }

        ConcurrentHashMap<String, InsertAdPresenter> adMap;
        adMap = adCache.get(adID);

        // A token never seen counts as empty; with two presenters cached the result is true, and
        // with three it is false.
        if (adMap == null || adMap.size() < 3) {
            return true;
        }

        return false;
    }

    public void putAd(String preRequestID, InsertAdPresenter ad) {
        // A presenter with no pre-request ID could never be looked up, so it is destroyed; a null
        // ad or an empty token below just returns.
        if (TextUtils.isEmpty(preRequestID)) {
            if (ad != null) {
                ad.destroy();
            }
            return;
        }

        if (adCache == null){
            return;
        }

        if (ad == null){
            return;
        }

        String adId = ad.getAdToken();

        if (TextUtils.isEmpty(adId)) {
            return;
        }

        ConcurrentHashMap<String, InsertAdPresenter> adMap;

        // The slot is created on the first ad for a token; an existing entry under the same
        // pre-request ID is replaced without being destroyed.
        adMap = adCache.get(adId);
        if (adMap == null) {
            adMap = new ConcurrentHashMap<String, InsertAdPresenter>();
            adCache.put(adId, adMap);
        }
        adMap.put(preRequestID, ad);
    }

    private void releaseAll(){
        if (adCache == null){
            return;
        }

        ConcurrentHashMap<String, InsertAdPresenter> adMap;
        InsertAdPresenter ad;

        // Destroys every presenter and empties each slot, but the token keys stay in the outer map
        // with empty inner maps.
        for (String s : adCache.keySet()) {
            if (TextUtils.isEmpty(s)){
                continue;
            }

            adMap = adCache.get(s);

            for (String key : adMap.keySet()) {
                ad = adMap.get(key);
                if (ad != null){
                    ad.destroy();
                }
            }

            adMap.clear();
        }
    }


    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int val) {
        this.maxCount = val;
    }

    /**
     * Lists cached ads for one token as an "adList" array of adid (from getSource), price (left
     * out when zero) and priceLevel (left out when empty); returns null when the cache or the slot
     * is empty or a JSON call throws.
     */
    public JSONObject buildAdListJson(String adID, Context context, int maxCount) {
        if(adCache == null || adCache.size() <= 0){
            return null;
        }

        if (TextUtils.isEmpty(adID)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray adList = new JSONArray();

        JSONObject item;
        ConcurrentHashMap<String, InsertAdPresenter> adMap;
        InsertAdPresenter ad;

        adMap = adCache.get(adID);

        if (adMap == null || adMap.size() <= 0) {
            return null;
        }

        try {
            jsonObject.put("adList", adList);
            ad = null;
            int plusCount = 0;
            for(InsertAdPresenter value : adMap.values()){
                ad = value;

                item = new JSONObject();
                item.put("adid", ad.getSource());

                if (ad.getPrice() != 0){
                    item.put("price", ad.getPrice());
                }
                if (!TextUtils.isEmpty(ad.getPriceLevel())){
                    item.put("priceLevel", ad.getPriceLevel());
                }
                adList.put(item);
                plusCount++;
                // The limit is checked after appending, so one item is listed even when maxCount
                // is zero; with maxCount 2 and three cached ads, two are listed in the map's
                // iteration order.
                if (plusCount >= maxCount){
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("InterstitialAdDataProviderImpl", e.getMessage());
            return null;
        }
        return jsonObject;
    }

    /**
     * Works like buildAdListJson, but lists a temporary map that joins the token's slot with
     * insetADMapAll, capped at size items.
     */
    public JSONObject buildAdListJsonMerged(int size, String adId, ConcurrentHashMap<String, InsertAdPresenter> insetADMapAll) {
        if(adCache != null && adCache.size() == 0 || adCache.size() < 0 ){
            return null;
        }

        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray adList = new JSONArray();

        JSONObject item;
        ConcurrentHashMap<String, InsertAdPresenter> adMap;
        ConcurrentHashMap<String, InsertAdPresenter> adTmpMap = new ConcurrentHashMap<String, InsertAdPresenter>();
        InsertAdPresenter ad;

        adMap = adCache.get(adId);

        if (adMap == null || adMap.size() <= 0) {
            return null;
        }

        for(String key : adMap.keySet()){
            ad = adMap.get(key);
            if (ad != null){
                adTmpMap.put(key, ad);
            }
        }

        // Merged second, so extra entries win on equal keys: cached {a, b} plus extra {b, c} gives
        // a, the extra b, and c.
        if (insetADMapAll != null){
            for(String key : insetADMapAll.keySet()){
                ad = insetADMapAll.get(key);
                if (ad != null){
                    adTmpMap.put(key, ad);
                }
            }
        }

        try {
            jsonObject.put("adList", adList);
            int plusCount = 0;
            for(InsertAdPresenter value : adTmpMap.values()){
                ad = value;

                item = new JSONObject();
                item.put("adid", ad.getSource());

                if (ad.getPrice() != 0){
                    item.put("price", ad.getPrice());
                }
                if (!TextUtils.isEmpty(ad.getPriceLevel())){
                    item.put("priceLevel", ad.getPriceLevel());
                }
                adList.put(item);
                plusCount++;
                if (plusCount >= size){
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("InterstitialAdDataProviderImpl", e.getMessage());
            return null;
        }
        return jsonObject;
    }
}
