package com.torviria.widget.sheet;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int torviria_sheet_close_icon_color_rom14_0 = 2131100234;
        public static final int torviria_sheet_divider_color_rom15_0 = 2131100235;
        public static final int torviria_sheet_handle_bar_color_rom14_0 = 2131100236;
        public static final int torviria_sheet_handle_bar_color_rom15_0 = 2131100237;
        public static final int torviria_sheet_layout_color_rom14_0 = 2131100238;
        public static final int torviria_sheet_shadow_color_rom14_0 = 2131100239;
        public static final int torviria_sheet_text_center_title_color_rom14_0 = 2131100240;
        public static final int torviria_sheet_text_description_color_rom14_0 = 2131100241;
        public static final int torviria_sheet_text_description_color_rom15_0 = 2131100242;
        public static final int torviria_sheet_text_title_color_rom14_0 = 2131100243;
        public static final int torviria_sheet_text_title_color_rom15_0 = 2131100244;

        private color() {
        }
    }

    public static final class dimen {
        public static final int bottom_sheet_dialog_handle_bar_height = 2131165334;
        public static final int bottom_sheet_dialog_handle_bar_margin_top = 2131165335;
        public static final int bottom_sheet_dialog_handle_bar_width = 2131165336;
        public static final int bottom_sheet_dialog_hotspot_height = 2131165337;
        public static final int bottom_sheet_dialog_hotspot_margin_top = 2131165338;
        public static final int bottom_sheet_dialog_hotspot_width = 2131165339;
        public static final int bottom_sheet_dialog_image_height = 2131165340;
        public static final int bottom_sheet_dialog_image_width = 2131165341;
        public static final int bottom_sheet_dialog_max_width = 2131165342;
        public static final int bottom_sheet_dialog_max_width_pad = 2131165343;
        public static final int bottom_sheet_dialog_title_margin_top = 2131165344;
        public static final int design_bottom_sheet_peek_height_min = 2131165498;
        public static final int mtrl_min_touch_target_size = 2131166706;
        public static final int torviria_sheet_corner_radius_leve0_rom13_5 = 2131167154;
        public static final int torviria_sheet_corner_radius_leve1_rom13_5 = 2131167155;
        public static final int torviria_sheet_corner_radius_leve2_rom13_5 = 2131167156;
        public static final int torviria_sheet_corner_radius_leve3_rom13_5 = 2131167157;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int torviria_sheet_bg_rom14_0 = 2131231877;
        public static final int torviria_sheet_exit_no_color_rom14_0 = 2131231878;
        public static final int torviria_sheet_exit_rom14_0 = 2131231879;
        public static final int torviria_sheet_handle_bar_rom14_0 = 2131231880;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_icon = 2131362168;
        public static final int container = 2131362257;
        public static final int coordinator = 2131362275;
        public static final int design_bottom_sheet = 2131362330;
        public static final int divider = 2131362363;
        public static final int drag_hot = 2131362376;
        public static final int sheet_bar_icon = 2131363552;
        public static final int sheet_btn = 2131363553;
        public static final int sheet_dialog_close_button = 2131363554;
        public static final int sheet_dialog_main_button = 2131363555;
        public static final int sheet_dialog_secondary_button = 2131363556;
        public static final int sheet_dialog_title = 2131363557;
        public static final int sheet_dialog_title_container = 2131363558;
        public static final int sheet_dialog_title_description = 2131363559;
        public static final int sheet_dialog_title_image = 2131363560;
        public static final int title_container = 2131363792;
        public static final int title_layout = 2131363796;
        public static final int touch_outside = 2131363865;

        private id() {
        }
    }

    public static final class layout {
        public static final int torviria_sheet_container_rom14_0 = 2131558901;
        public static final int torviria_sheet_dialog_container_rom14_0 = 2131558902;
        public static final int torviria_sheet_handle_bar_rom14_0 = 2131558903;
        public static final int torviria_sheet_hotspot_button_rom14_0 = 2131558904;
        public static final int torviria_sheet_title_center_rom14_0 = 2131558905;
        public static final int torviria_sheet_title_image_left_rom14_0 = 2131558906;
        public static final int torviria_sheet_title_left_rom14_0 = 2131558907;

        private layout() {
        }
    }

    public static final class string {
        public static final int torviria_sheet_behaviors_rom14_0 = 2131887352;
        public static final int torviria_sheet_button_roledescription_rom14_0 = 2131887353;
        public static final int torviria_sheet_collapse_state_rom14_0 = 2131887354;
        public static final int torviria_sheet_drag_view_roledescription_rom14_0 = 2131887355;
        public static final int torviria_sheet_expand_state_rom14_0 = 2131887356;
        public static final int torviria_sheet_half_expand_state_rom14_0 = 2131887357;
        public static final int torviria_sheet_state_changed_rom14_0 = 2131887358;

        private string() {
        }
    }

    public static final class style {
        public static final int BottomSheetDialog = 2131951862;
        public static final int BottomSheetDialogFloating = 2131951863;

        private style() {
        }
    }
}
