/*
 * Holds the game's current rewarded-video ad in a lazily created singleton. Besides the
 * RewardVideoAd, a playing flag and a post id, the record keeps a VideoAdResponse next to the ad
 * object. The whole record is read and replaced under the manager's lock.
 */
package com.vivo.hybrid.game.feature.browserad.utils;

import com.vivo.browser.ad.video.VideoAdResponse;
import com.vivo.browser.mobilead.video.RewardVideoAd;

/**
 * game中承载视频广告
 */

public class GameVideoAdManager {

    private GameVideoAdManager() {
    }

    /**
     * The manager is created only when getInstance first touches this holder class.
     */
    private static class InnerClass {
        private static GameVideoAdManager gameAdManager = new GameVideoAdManager();
    }

    public static GameVideoAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    private VivoVideoAdInfo mVivoVideoAdInfo;

    public synchronized VivoVideoAdInfo getVideoAdInfo() {
        return mVivoVideoAdInfo;
    }

    public synchronized void setVideoAdInfo(VivoVideoAdInfo info) {
        // Replaces the record at once. Editing the fields of a record already handed out does not
        // go through this lock, and null leaves no record.
        mVivoVideoAdInfo = info;
    }

    public static class VivoVideoAdInfo {
        private RewardVideoAd vivoVideoAd;
        private boolean isPlaying;
        private String postId;
        private VideoAdResponse videoAdResponse;

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public RewardVideoAd getVivoVideoAd() {
            return vivoVideoAd;
        }

        public void setVivoVideoAd(RewardVideoAd vivoVideoAd) {
            this.vivoVideoAd = vivoVideoAd;
        }

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public VideoAdResponse getVideoAdResponse() {
            return videoAdResponse;
        }

        public void setVideoAdResponse(VideoAdResponse videoAdResponse) {
            this.videoAdResponse = videoAdResponse;
        }
    }
}
