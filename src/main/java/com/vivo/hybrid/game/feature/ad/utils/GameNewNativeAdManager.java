/*
 * Keeps the current native ad state in a singleton that its holder class creates on the first
 * getInstance call. One VivoNewNativeAdInfo slot, null until set, is read and replaced under the
 * manager's lock. The info object groups string-keyed responses with the listener used to close
 * the ad.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import android.app.Activity;

import com.vivo.hybrid.game.feature.ad.GameNewNativeAdFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GameNewNativeAdManager {
    public static final int AD_APP_APPOINTMENT = 9;
    private static final String TAG = "GameNewNativeAdManager";
    public static GameNewNativeAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    // 单例模式，提供入口
    private GameNewNativeAdManager() {
        // Runs once, when the holder first initializes, so it captures whatever activity the
        // runtime has at that moment; the weak reference does not keep that activity alive.
        mActivityRef = new WeakReference<>(GameRuntime.getInstance().getActivity());
    }


    /**
     * game  VivoNewNativeAdInfo ad管理对象
     */
    private VivoNewNativeAdInfo mVivoNewNativeAdInfo;

    private WeakReference<Activity> mActivityRef;

    public synchronized void setVivoNewNativeAdInfo(VivoNewNativeAdInfo adInfo) {
        mVivoNewNativeAdInfo = adInfo;
    }

    public synchronized VivoNewNativeAdInfo getVivoNewNativeAdInfo() {
        return mVivoNewNativeAdInfo;
    }

    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameNewNativeAdManager gameAdManager = new GameNewNativeAdManager();
    }

    public static class VivoNewNativeAdInfo extends VivoBaseAdInfo {
        /**
         * The setter stores the caller's map itself, so later changes to that map show up here.
         */
        private HashMap<String, GameNewNativeResponse> nativeResponses;

        private GameNewNativeAdFeature.CloseNewNativeAdListener mCloseNewNativeAdListener;

        private int formType;

        public HashMap<String, GameNewNativeResponse> getNativeResponseList() {
            return nativeResponses;
        }

        public void setNativeResponseList(HashMap<String, GameNewNativeResponse> nativeResponses) {
            this.nativeResponses = nativeResponses;
        }

        public GameNewNativeAdFeature.CloseNewNativeAdListener getCloseNewNativeAdListener() {
            return mCloseNewNativeAdListener;
        }

        public void setCloseNewNativeAdListener(GameNewNativeAdFeature.CloseNewNativeAdListener closeNewNativeAdListener) {
            mCloseNewNativeAdListener = closeNewNativeAdListener;
        }

    }
}
