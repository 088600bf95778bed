/*
 * Groups app-type and collapse-type codes, each mapped to an int with an UNKNOWN fallback,
 * together with the URL prefixes that mark market links.
 */
package com.vivo.hybrid.common.card;

public interface HybridConstants {

    enum AppType {
        QUICK_APP(0), // 快应用
        CARD_APP(1), // 卡片
        WEB_APP(2), // web应用
        GAME_APP(3), // 小游戏
        PLUGIN(5), // 插件

        /**
         * 未知类型
         */
        UNKNOWN(255);

        public int value;

        AppType(int value) {
            this.value = value;
        }

        /**
         * Instance method, so it is called on any constant. It scans all values in turn, and an
         * unlisted code such as 4 returns UNKNOWN.
         */
        public AppType find(int value) {
            for (AppType item : AppType.values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return AppType.UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }

    interface MarketUrls {

        /**
         * Different casings of a scheme are separate entries, for example vivomarket and
         * vivoMarket.
         */
        String[] marketPrefixes = new String[] {
                "market://details?",
                "vivomarket://details?",
                "vivoMarket://details?",
                "goMarket://details?",
                "gomarket://details?"
        };
    }

    interface MarketConstants extends MarketUrls {
    }

    /**
     * 折叠类型。
     */
    enum CollapseType {

        LOW_API_COLLAPSE(0),
        ACTIVE_COLLAPSE(1),
        PASSIVE_COLLAPSE(2),
        UNKNOWN(255);

        public int value;

        CollapseType(int value) {
            this.value = value;
        }

        /**
         * Same lookup as AppType.find; for example, 3 returns UNKNOWN.
         */
        public CollapseType find(int value) {
            for (CollapseType item : CollapseType.values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return CollapseType.UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
