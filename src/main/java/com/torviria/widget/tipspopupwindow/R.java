package com.torviria.widget.tipspopupwindow;

public final class R {

    private R() {}

    public static final class color {
        public static final int torviria_vtipspopupwindow_background_color_dark_rom13_5 = 2131100349;
        public static final int torviria_vtipspopupwindow_background_color_rom13_5 = 2131100350;
        public static final int torviria_vtipspopupwindow_help_background_color_rom14_0 = 2131100351;
        public static final int torviria_vtipspopupwindow_help_btn_color_rom14_0 = 2131100352;
        public static final int torviria_vtipspopupwindow_help_close_color_rom14_0 = 2131100353;
        public static final int torviria_vtipspopupwindow_help_stroke_color_rom_14_0 = 2131100354;
        public static final int torviria_vtipspopupwindow_help_text_color_rom14_0 = 2131100355;
        public static final int torviria_vtipspopupwindow_scrollbar_thumbDrawable_color_rom13_0 = 2131100356;
        public static final int torviria_vtipspopupwindow_text_color_rom13_5 = 2131100357;
        public static final int torviria_vtipspopupwindow_tool_background_color_rom14_0 = 2131100358;
        public static final int torviria_vtipspopupwindow_tool_close_color_rom14_0 = 2131100359;
        public static final int torviria_vtipspopupwindow_tool_shadow_color_rom_14_0 = 2131100360;
        public static final int torviria_vtipspopupwindow_tool_text_color_rom14_0 = 2131100361;

        private color() {}
    }

    public static final class drawable {
        public static final int torviria_vtipspopupwindow_arrow_bottom_rom14_0 = 2131231969;
        public static final int torviria_vtipspopupwindow_arrow_left_rom14_0 = 2131231970;
        public static final int torviria_vtipspopupwindow_arrow_right_rom14_0 = 2131231971;
        public static final int torviria_vtipspopupwindow_arrow_top_rom14_0 = 2131231972;
        public static final int torviria_vtipspopupwindow_exit_rom13_5 = 2131231973;
        public static final int torviria_vtipspopupwindow_help_exit_rom14_0 = 2131231974;
        public static final int torviria_vtipspopupwindow_scroller_bar_vertical_rom13_0 = 2131231975;
        public static final int torviria_vtipspopupwindow_tool_exit_rom14_0 = 2131231976;

        private drawable() {}
    }

    public static final class dimen {
        public static final int torviria_vtipspopupwindow_arrow_height_fos14 = 2131167239;
        public static final int torviria_vtipspopupwindow_arrow_height_rom13_5 = 2131167240;
        public static final int torviria_vtipspopupwindow_arrow_width_fos14 = 2131167241;
        public static final int torviria_vtipspopupwindow_arrow_width_rom13_5 = 2131167242;
        public static final int torviria_vtipspopupwindow_elevation_rom14_0 = 2131167243;
        public static final int torviria_vtipspopupwindow_image_height_rom14_0 = 2131167244;
        public static final int torviria_vtipspopupwindow_image_width_rom14_0 = 2131167245;
        public static final int torviria_vtipspopupwindow_text_size_rom13_5 = 2131167246;

        private dimen() {}
    }

    public static final class id {
        public static final int button_layout = 2131362169;
        public static final int content_tip = 2131362271;
        public static final int iv_vimg = 2131362807;
        public static final int main_button = 2131362985;
        public static final int scroll_view = 2131363509;
        public static final int secondary_button = 2131363523;
        public static final int tips_content = 2131363770;
        public static final int tips_img = 2131363771;
        public static final int tips_root = 2131363772;
        public static final int tips_text = 2131363773;
        public static final int tv_vtip = 2131364006;
        public static final int tv_vtitle = 2131364007;

        private id() {}
    }

    public static final class layout {
        public static final int torviria_tipspopupwindow_button_text_rom13_5 = 2131558914;
        public static final int torviria_tipspopupwindow_content_text_rom13_5 = 2131558915;
        public static final int torviria_tipspopupwindow_help_text_button_rom14_0 = 2131558916;
        public static final int torviria_tipspopupwindow_help_text_image_rom14_0 = 2131558917;
        public static final int torviria_tipspopupwindow_layout_rom13_5 = 2131558918;
        public static final int torviria_tipspopupwindow_text_rom14_0 = 2131558919;

        private layout() {}
    }

    public static final class string {
        public static final int torviria_vtipspopupwindow_dismiss_action_rom14_0 = 2131887362;

        private string() {}
    }
}
