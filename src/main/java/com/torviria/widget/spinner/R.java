package com.torviria.widget.spinner;

public final class R {

    private R() {}

    public static final class anim {
        public static final int torviria_spinner_alpha_enter_interpolator_rom13_0 = 2130772100;
        public static final int torviria_spinner_alpha_exit_interpolator_rom13_0 = 2130772101;
        public static final int torviria_spinner_enter_down_anim_rom13_0 = 2130772102;
        public static final int torviria_spinner_enter_down_left_anim_rom13_0 = 2130772103;
        public static final int torviria_spinner_enter_up_anim_rom13_0 = 2130772104;
        public static final int torviria_spinner_enter_up_left_anim_rom13_0 = 2130772105;
        public static final int torviria_spinner_exit_down_anim_rom13_0 = 2130772106;
        public static final int torviria_spinner_exit_down_left_anim_rom13_0 = 2130772107;
        public static final int torviria_spinner_exit_up_anim_rom13_0 = 2130772108;
        public static final int torviria_spinner_exit_up_left_anim_rom13_0 = 2130772109;
        public static final int torviria_spinner_scale_enter_interpolator_rom13_0 = 2130772110;
        public static final int torviria_spinner_scale_enter_spring_interpolator_rom13_0 = 2130772111;
        public static final int torviria_spinner_scale_exit_interpolator_rom13_0 = 2130772112;

        private anim() {}
    }

    public static final class attr {
        public static final int arrowDrawable = 2130968646;
        public static final int arrowTint = 2130968649;
        public static final int dropDownListPaddingBottom = 2130969047;
        public static final int entries = 2130969089;
        public static final int hideArrow = 2130969184;
        public static final int textTint = 2130969842;

        private attr() {}
    }

    public static final class color {
        public static final int light_gray = 2131099984;
        public static final int torviria_vspinner_arrow_color_rom13_0 = 2131100336;
        public static final int torviria_vspinner_divider_color_rom13_0 = 2131100337;
        public static final int torviria_vspinner_divider_color_rom15_0 = 2131100338;
        public static final int torviria_vspinner_highlight_color_rom13_0 = 2131100339;
        public static final int torviria_vspinner_highlight_color_rom15_0 = 2131100340;
        public static final int torviria_vspinner_item_background_selector_color_rom13_0 = 2131100341;
        public static final int torviria_vspinner_item_disable_text_color_rom13_0 = 2131100342;
        public static final int torviria_vspinner_item_normal_text_color_rom13_0 = 2131100343;
        public static final int torviria_vspinner_item_normal_text_color_rom15_0 = 2131100344;
        public static final int torviria_vspinner_list_item_selector_color_rom13_0 = 2131100345;
        public static final int torviria_vspinner_menu_background_rom13_0 = 2131100346;
        public static final int torviria_vspinner_popup_shadow_color_rom13_0 = 2131100347;
        public static final int torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0 = 2131100348;

        private color() {}
    }

    public static final class dimen {
        public static final int torviria_spinner_divider_height_rom13_0 = 2131167163;
        public static final int torviria_spinner_divider_margin_top_rom13_0 = 2131167164;
        public static final int torviria_spinner_drawable_padding_rom13_0 = 2131167165;
        public static final int torviria_spinner_menu_item_padding_top_bottom_rom13_0 = 2131167166;
        public static final int torviria_spinner_menu_list_radius_rom13_0 = 2131167167;
        public static final int torviria_spinner_one_item_padding_rom13_0 = 2131167168;
        public static final int torviria_spinner_popup_elevation_rom13_0 = 2131167169;
        public static final int torviria_spinner_popup_item_margin_end_rom13_0 = 2131167170;
        public static final int torviria_spinner_popup_item_margin_start_rom13_0 = 2131167171;
        public static final int torviria_spinner_popup_item_minHeight_rom13_0 = 2131167172;
        public static final int torviria_spinner_popup_item_minWidth_rom13_0 = 2131167173;
        public static final int torviria_spinner_popup_item_text_size_rom13_0 = 2131167174;
        public static final int torviria_spinner_popup_margin_top_rom13_0 = 2131167175;
        public static final int torviria_spinner_popup_maxwidth_rom13_0 = 2131167176;
        public static final int torviria_spinner_tick_height_rom13_0 = 2131167177;
        public static final int torviria_spinner_tick_width_rom13_0 = 2131167178;

        private dimen() {}
    }

    public static final class drawable {
        public static final int torviria_vspinner_arrow_rotation_rom13_0 = 2131231963;
        public static final int torviria_vspinner_list_selector_rom13_0 = 2131231964;
        public static final int torviria_vspinner_popup_background_rom13_0 = 2131231965;
        public static final int torviria_vspinner_scroller_bar_vertical_rom13_0 = 2131231966;
        public static final int torviria_vspinner_tick_rom13_0 = 2131231967;
        public static final int torviria_vspinnner_arrow_rom13_0 = 2131231968;

        private drawable() {}
    }

    public static final class id {
        public static final int item_divider = 2131362745;
        public static final int list_popup_item = 2131362892;
        public static final int list_popup_item_tick = 2131362893;
        public static final int menu_content = 2131362997;

        private id() {}
    }

    public static final class layout {
        public static final int torviria_spinner_item_bottom_padding_rom13_0 = 2131558910;
        public static final int torviria_spinner_item_no_padding_rom13_0 = 2131558911;
        public static final int torviria_spinner_item_top_bottom_padding_rom13_0 = 2131558912;
        public static final int torviria_spinner_item_top_padding_rom13_0 = 2131558913;

        private layout() {}
    }

    public static final class string {
        public static final int torviria_spinner_expand_rom_13_0 = 2131887359;
        public static final int torviria_spinner_list_rom_13_0 = 2131887360;

        private string() {}
    }

    public static final class style {
        public static final int Style = 2131952060;
        public static final int Style_Vigour = 2131952061;
        public static final int Style_Vigour_VSpinner = 2131952062;
        public static final int Vigour = 2131952412;
        public static final int Vigour_SpinnerPopup = 2131952413;
        public static final int Vigour_SpinnerPopup_Animation = 2131952414;
        public static final int Vigour_SpinnerPopup_Animation_DOWN = 2131952415;
        public static final int Vigour_SpinnerPopup_Animation_DOWN_LEFT = 2131952416;
        public static final int Vigour_SpinnerPopup_Animation_UP = 2131952417;
        public static final int Vigour_SpinnerPopup_Animation_UP_LEFT = 2131952418;
        public static final int Vigour_TextAppearance = 2131952419;
        public static final int Vigour_TextAppearance_SpinnerMenu = 2131952420;
        public static final int Vigour_Widget_SpinnerPopup = 2131952438;

        private style() {}
    }

    public static final class styleable {
        public static final int[] VSpinner = {
            2130968646, 2130968649, 2130969047, 2130969089, 2130969184, 2130969842
        };
        public static final int VSpinner_arrowDrawable = 0;
        public static final int VSpinner_arrowTint = 1;
        public static final int VSpinner_dropDownListPaddingBottom = 2;
        public static final int VSpinner_entries = 3;
        public static final int VSpinner_hideArrow = 4;
        public static final int VSpinner_textTint = 5;

        private styleable() {}
    }
}
