package com.torviria.widget.scrollbar;

public final class R {
    private R(){}

    public static final class dimen {
        public static final int vfastscroll_min_touch_target_size = 2131167901;
        public static final int vfastscroll_popupview_margin_end = 2131167902;
        public static final int vfastscroll_popupview_minheight_size = 2131167903;
        public static final int vfastscroll_popupview_minwidth_size = 2131167904;
        public static final int vfastscroll_popupview_text_size = 2131167905;
        public static final int vfastscroll_thumbview_activated_length = 2131167906;

        private dimen(){}
    }

    public static final class drawable {
        public static final int torviria_scrollbar_handle_vertical_rom13_0 = 2131231860;
        public static final int torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0 = 2131231861;
        public static final int torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0 = 2131231862;

        private drawable(){}
    }

    public static final class color {
        public static final int torviria_vscrollbar_fastThumbDrawable_color_rom13_5 = 2131100322;
        public static final int torviria_vscrollbar_fastThumbDrawable_color_rom15_0 = 2131100323;
        public static final int torviria_vscrollbar_popupView_text_color_rom13_5 = 2131100324;
        public static final int torviria_vscrollbar_popupView_text_color_rom15_0 = 2131100325;
        public static final int torviria_vscrollbar_popupView_text_color_special_rom14_0 = 2131100326;
        public static final int torviria_vscrollbar_thumbDrawable_color_rom13_5 = 2131100327;

        private color(){}
    }
}
