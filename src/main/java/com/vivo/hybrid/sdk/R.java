package com.vivo.hybrid.sdk;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int channelsdk_Theme_Transparent = 0x7f13040c;

        private style() {
        }
    }

}
