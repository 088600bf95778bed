/*
 * Groups shared constants: market URL scheme prefixes, plus three enums that map engine types,
 * feature types and web crash types to numeric or string codes.
 */
package com.vivo.hybrid.common.constant;

public interface Constants {

    interface MarketUrls {
        /**
         * Some schemes are listed in two letter cases as separate entries, for example gomarket
         * and goMarket.
         */
        String[] MARKET_PREFIXES = {"market://details?", "vivomarket://details?", "vivoMarket://details?",
                "goMarket://details?", "gomarket://details?"};
    }

    /**
     * Declares no members of its own; it exposes MARKET_PREFIXES by inheritance.
     */
    interface MarketUrlSet extends MarketUrls {

    }

    enum EngineType {
        /**
         * 快应用
         */
        QUICK_APP(0),
        /**
         * 快应用卡片
         */
        CARD_APP(1),
        /**
         * web 应用
         */
        WEB_APP(2),
        /**
         * 游戏应用
         */
        GAME_APP(3),
        /**
         * 未知
         */
        UNKNOWN(255);
        public int value;

        EngineType(int value) {
            this.value = value;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals
         * value, or UNKNOWN if none does. As an instance method it is called on any constant:
         * QUICK_APP.find(2) gives WEB_APP, and QUICK_APP.find(7) gives UNKNOWN.
         */
        public EngineType find(int value) {
            EngineType result = UNKNOWN;
            for (EngineType engineType : EngineType.values()) {
                if (engineType.value == value) {
                    result = engineType;
                    break;
                }
            }
            return result;
        }

        public int getValue() {
            return value;
        }
    }

    enum FeatureType {
        /**
         * 广告应用feature
         */
        AD_FEATURE("0"),
        /**
         * 未知
         */
        UNKNOWN("-1");
        /**
         * The codes here are strings, and unlike the other two enums this one has no lookup by
         * code.
         */
        public String value;

        FeatureType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    enum WebCrashType {

        /**
         * 低版本内核崩溃
         */
        LOW_API_COLLAPSE(0),
        /**
         * 主动崩溃
         */
        ACTIVE_COLLAPSE(1),
        /**
         * 被动崩溃
         */
        PASSIVE_COLLAPSE(2),
        /**
         * 未知
         */
        UNKNOWN(255);
        public int value;

        WebCrashType(int value) {
            this.value = value;
        }

        /**
         * Works like EngineType.find: ACTIVE_COLLAPSE.find(2) yields PASSIVE_COLLAPSE, and an
         * unmatched code such as 9 yields UNKNOWN.
         */
        public WebCrashType find(int value) {
            WebCrashType result = UNKNOWN;
            for (WebCrashType webCrashType : WebCrashType.values()) {
                if (webCrashType.value == value) {
                    result = webCrashType;
                    break;
                }
            }
            return result;
        }

        public int getValue() {
            return value;
        }
    }
}
