/*
 * Keeps one process-wide record of the game's current banner ad: the ad object, a playing flag and
 * a post id. Callers read or replace the whole record through the singleton. Only that reference
 * swap is synchronized; the record's own setters are plain.
 */
package com.vivo.hybrid.game.feature.browserad.utils;

import com.vivo.browser.mobilead.banner.VivoBannerAd;

/**
 * game中承载bannerad
 */

public class GameBannerAdManager {

    private GameBannerAdManager() {
    }

    /**
     * The holder class is loaded, and the manager built, only on the first getInstance call.
     */
    private static class InnerClass {
        private static GameBannerAdManager gameAdManager = new GameBannerAdManager();
    }

    public static GameBannerAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    private VivoBannerAdInfo mVivoBannerAdInfo;

    public synchronized VivoBannerAdInfo getBannerAdInfo() {
        return mVivoBannerAdInfo;
    }

    /**
     * Passing null clears the record, after which getBannerAdInfo returns null.
     */
    public synchronized void setBannerAdInfo(VivoBannerAdInfo info) {
        mVivoBannerAdInfo = info;
    }

    public static class VivoBannerAdInfo {
        private boolean isPlaying;
        private VivoBannerAd vivoBannerAd;
        private String postId;

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public VivoBannerAd getVivoBannerAd() {
            return vivoBannerAd;
        }

        public void setVivoBannerAd(VivoBannerAd vivoBannerAd) {
            this.vivoBannerAd = vivoBannerAd;
        }

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }
    }
}
