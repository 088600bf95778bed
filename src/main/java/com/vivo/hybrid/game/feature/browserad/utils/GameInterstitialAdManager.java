/*
 * Holds the game's current interstitial ad in a lazily built singleton. Its one record carries the
 * ad object, a playing flag and a post id. The record is swapped whole under the manager's lock,
 * while changes to a record's own fields take no lock.
 */
package com.vivo.hybrid.game.feature.browserad.utils;

import com.vivo.browser.mobilead.interstitial.VivoInterstitialAd;

/**
 * game中承载插屏广告
 */

public class GameInterstitialAdManager {

    private GameInterstitialAdManager() {
    }

    /**
     * Loading this holder class on the first getInstance call is what creates the single manager.
     */
    private static class InnerClass {
        private static GameInterstitialAdManager gameAdManager = new GameInterstitialAdManager();
    }

    public static GameInterstitialAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    private VivoInterstitialAdInfo mVivoInterstitialAdInfo;

    public synchronized VivoInterstitialAdInfo getInterstitialAdInfo() {
        return mVivoInterstitialAdInfo;
    }

    public synchronized void setInterstitialAdInfo(VivoInterstitialAdInfo info) {
        // Passing null clears the record, so getInterstitialAdInfo can return null and readers
        // must check for it.
        mVivoInterstitialAdInfo = info;
    }

    public static class VivoInterstitialAdInfo {
        private VivoInterstitialAd vivoInsertAd;
        private boolean isPlaying;
        private String postId;

        public VivoInterstitialAd getVivoInsertAd() {
            return vivoInsertAd;
        }

        public void setVivoInsertAd(VivoInterstitialAd vivoInsertAd) {
            this.vivoInsertAd = vivoInsertAd;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }
    }
}
