package com.vivo.ad.mobilead;

/**
 * Ad source ids as the server's source configs and the bid logs use them, and the load states.
 * The sources are numbered as in com.vivo.mobilead.util.AdSource (toutiao 1, GDT 2, vivo 3).
 * The SDK's own ads (splash, banner, interstitial, rewarded video) name themselves by the vivo
 * source id when they hand a result to a selector or a report.
 */
public class AdConstants {

    public static class AdType {
        public static final Integer TOUTIAO = 1;
        public static final Integer GDT = 2;
        public static final Integer VIVO = 3;
        /** A configured source this SDK has no loader for. */
        public static final Integer OTHER = 4;

        public static final Integer TT = TOUTIAO;
        public static final Integer PARTNER = TOUTIAO;
        /** The source whose result carries the priority list: the SDK's own. */
        public static final Integer PRIMARY = VIVO;

        public static final Integer TYPE_TT = TOUTIAO;
        public static final Integer TYPE_GDT = GDT;
        public static final Integer TYPE_VIVO = VIVO;
        public static final Integer TT_VIDEO = TOUTIAO;
        public static final Integer GDT_VIDEO = GDT;
        public static final Integer VIVO_VIDEO = VIVO;
        /** The GDT native ad's source id in its video reports. */
        public static final Integer NATIVE = GDT;

        /** The SDK itself, as reported in "ad_sdk". */
        public static final int SDK = VIVO;
        public static final int SDK_TYPE = VIVO;

        public static final int SPLASH = VIVO;
        public static final int BANNER = VIVO;
        public static final int INSERT = VIVO;
        public static final int REWARD_VIDEO = VIVO;
        public static final int rewardVideo = VIVO;
        public static final int REPORT_VALUE = VIVO;
    }

    public static class AdStatus {
        public static final int SUCCESS = 1;
        public static final int FAILURE = 0;
    }
}
