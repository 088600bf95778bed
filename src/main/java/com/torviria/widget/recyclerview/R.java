package com.torviria.widget.recyclerview;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int torviria_vrecyclerview_item_high_light_background_rom13_5 = 2131100320;
        public static final int torviria_vrecyclerview_item_high_light_background_rom15_0 = 2131100321;

        private color() {
        }
    }
}
