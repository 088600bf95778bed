/*
 * Holds parsed ad-control settings as plain public fields. A config carries a level, a strategy id
 * and two lists of AdControl entries. Each AdControl lists AdConfig items per ad type, and an
 * AdConfig may carry a VideoAdConfig with material URLs. The toString methods nest, so printing
 * the outer object renders every list and item through their own toString.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.control;

import java.util.ArrayList;

public class GameAdControlConfig {
    public String level;
    public int strategyId;
    /**
     * Both lists stay null until assigned; nothing here creates them.
     */
    public ArrayList<AdControl> strategy;
    public ArrayList<AdControl> quickgame;

    @Override
    public String toString() {
        return "GameAdControlConfig{" +
                "level='" + level + '\'' +
                ", strategyId=" + strategyId +
                ", strategy=" + strategy +
                ", quickgame=" + quickgame +
                '}';
    }

    public static class AdControl {
        public String id;
        public int pkgType;
        public String sourcePkg;
        public int openMode;
        public String sourceLocation;
        public String description;
        public int timeControl;
        public ArrayList<AdConfig> adConfigs;
        public boolean isAllReject;
        public AdControl() {
        }
        /**
         * Sets only isAllReject, leaving every other field null, 0 or false.
         */
        public AdControl(boolean isAllReject) {
            this.isAllReject = isAllReject;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null prints as 'null'. adConfigs
            // prints through the list's toString, which calls AdConfig.toString for each item.
            return "AdControl{" +
                    "id='" + id + '\'' +
                    ", pkgType=" + pkgType +
                    ", sourcePkg='" + sourcePkg + '\'' +
                    ", openMode=" + openMode +
                    ", sourceLocation='" + sourceLocation + '\'' +
                    ", description='" + description + '\'' +
                    ", timeControl=" + timeControl +
                    ", adConfigs=" + adConfigs +
                    ", isAllReject=" + isAllReject +
                    '}';
        }
    }

    public static class AdConfig {
        public int adType;
        /**
         * Numeric settings start at -1 rather than Java's default 0, so a field that was never set
         * keeps -1 and can be told apart from an explicit zero.
         */
        public int frequency = -1;
        public int processTime = -1;
        public int processCount = -1;
        public int dayDelayStartShow = -1;
        public int startDelayShow = -1;
        public int closeAdCount = -1;
        public int dayMaxNumberShow = -1;
        public int oneGameStartDelayShow = -1;
        public int mistakeTouchMilSec = -1;
        /**
         * May stay null; toString then prints null for it.
         */
        public VideoAdConfig adBackupMaterialDetailDTO;

        @Override
        public String toString() {
            return "AdConfig{" +
                    "adType=" + adType +
                    ", frequency=" + frequency +
                    ", processTime=" + processTime +
                    ", processCount=" + processCount +
                    ", dayDelayStartShow=" + dayDelayStartShow +
                    ", startDelayShow=" + startDelayShow +
                    ", closeAdCount=" + closeAdCount +
                    ", dayMaxNumberShow=" + dayMaxNumberShow +
                    ", oneGameStartDelayShow=" + oneGameStartDelayShow +
                    ", mistakeTouchMilSec=" + mistakeTouchMilSec +
                    ", adBackupMaterialDetailDTO=" + adBackupMaterialDetailDTO +
                    '}';
        }
    }

    public static class VideoAdConfig {
        public String portraitMaterialUrl;
        public String landscapeMaterialUrl;

        @Override
        public String toString() {
            return "VideoAdConfig{" +
                    "portraitMaterialUrl='" + portraitMaterialUrl + '\'' +
                    ", landscapeMaterialUrl='" + landscapeMaterialUrl + '\'' +
                    '}';
        }
    }
}
