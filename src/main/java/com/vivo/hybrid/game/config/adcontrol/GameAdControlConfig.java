/*
 * Plain data holders for ad-control settings: a level and strategy id, plus two lists of
 * per-source ad controls, each with its own list of ad configs carrying numeric limits. All fields
 * are public, and @Keep stops code shrinkers from removing or renaming them. There is no logic
 * here.
 */
package com.vivo.hybrid.game.config.adcontrol;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class GameAdControlConfig {
    public String level;
    public int strategyId;
    public ArrayList<AdControl> quickgame;
    public ArrayList<AdControl> strategy;

    @Keep
    public static class AdControl {
        public String id;
        public String description;
        public String sourceLocation;
        public boolean isAllReject;
        public ArrayList<AdConfig> adConfigs;
        public String sourcePkg;
        public int pkgType;
        public int openMode;

        public AdControl() {
        }

        /**
         * Sets only the reject flag; every other field keeps its Java default, so adConfigs stays
         * null.
         */
        public AdControl(boolean isAllReject) {
            this.isAllReject = isAllReject;
        }

    }
    @Keep
    public static class AdConfig {
        public int adType;

        /**
         * Every limit starts at -1, so a field that is never set can be told apart from an
         * explicit zero.
         */
        public int frequency = -1;
        public int processTime = -1;
        public int processCount = -1;
        public int dayDelayStartShow = -1;
        public int startDelayShow = -1;
        public int closeAdCount = -1;
        public int dayMaxNumberShow = -1;
        public int oneGameStartDelayShow = -1;// 单次游戏中首次显示广告前需要间隔的时长
    }
}
