package com.vivo.datashare.permission;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886245;

        private string() {
        }
    }
}
