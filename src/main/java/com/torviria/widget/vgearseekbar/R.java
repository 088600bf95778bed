package com.torviria.widget.vgearseekbar;

public final class R {
    private R() {}

    public static final class anim {

        public static final int torviria_seekbar_popup_dismiss_rom14_0 = 2130772092;
        public static final int torviria_seekbar_popup_interpolator_rom14_0 = 2130772093;
        public static final int torviria_seekbar_popup_show_rom14_0 = 2130772094;
        public static final int torviria_seekbar_popup_view_dismiss_rom14_0 = 2130772095;
        public static final int torviria_seekbar_popup_view_show_rom14_0 = 2130772096;
        public static final int torviria_seekbar_shrink_interpolator_rom13_5 = 2130772097;
        public static final int torviria_seekbar_strengthen_interpolator_rom13_5 = 2130772098;
        public static final int torviria_seekbar_translate_interpolar_rom14_0 = 2130772099;
        private anim() {}
    }


    public static final class attr {

        public static final int mirrorForRtl = 2130969432;
        public static final int splitTrack = 2130969661;
        public static final int thumb = 2130969847;
        public static final int thumbOffset = 2130969850;
        public static final int thumbTint = 2130969853;
        public static final int tickMark = 2130969858;
        public static final int tickMarkTint = 2130969859;
        public static final int useDisabledAlpha = 2130969910;
        private attr() {}
    }


    public static final class color {

        public static final int torviria_color_track_gradient_startcolor_rom13_5 = 2131100167;
        public static final int torviria_seekbar_color_seekbar_background_rom13_5 = 2131100211;
        public static final int torviria_seekbar_color_seekbar_progress_rom13_5 = 2131100212;
        public static final int torviria_seekbar_color_seekbar_thumb_rom13_5 = 2131100213;
        public static final int torviria_seekbar_color_seekbar_tick_mark_rom13_5 = 2131100214;
        public static final int torviria_seekbar_progress_horizontal_second_color_rom13_5 = 2131100215;
        public static final int torviria_seekbar_progress_horizontal_second_color_rom15_0 = 2131100216;
        public static final int torviria_seekbar_strokecolor_seekbar_thumb_rom13_5 = 2131100217;
        public static final int torviria_seekbar_thumb_color_rom13_5 = 2131100218;
        public static final int torviria_seekbar_track_gradient_endColor_rom13_5 = 2131100219;
        public static final int torviria_seekbar_track_gradient_endColor_rom15_0 = 2131100220;
        public static final int torviria_seekbar_track_gradient_startColor_rom13_5 = 2131100221;
        public static final int torviria_seekbar_track_gradient_startColor_rom15_0 = 2131100222;
        public static final int torviria_vseekbar_toast_color_rom14_0 = 2131100328;
        public static final int torviria_vseekbar_toast_color_rom15_0 = 2131100329;
        private color() {}
    }


    public static final class dimen {

        public static final int torviria_abs_seekbar_new_style_toast_min_height = 2131166871;
        public static final int torviria_abs_seekbar_new_style_toast_min_width = 2131166872;
        public static final int torviria_abs_seekbar_new_style_toast_padding_left = 2131166873;
        public static final int torviria_abs_seekbar_new_style_toast_padding_top = 2131166874;
        public static final int seek_bar_padding_left = 2131167571;
        public static final int seek_bar_padding_right = 2131167572;
        public static final int seekbar_gear_width = 2131167573;
        public static final int seekbar_thumb_exclusion_max_size = 2131167574;
        public static final int seekbar_thumb_offset = 2131167575;
        public static final int vigour_seekbar_maxHeight = 2131167960;
        public static final int vigour_seekbar_minHeight = 2131167961;
        public static final int vigour_seekbar_thumbOffset = 2131167962;
        private dimen() {}
    }


    public static final class drawable {

        public static final int torviria_seekbar_horizontal_rom13_5 = 2131231863;
        public static final int torviria_seekbar_level_horizontal_light_rom13_5 = 2131231864;
        public static final int torviria_seekbar_level_thumb_disable_rom13_5 = 2131231865;
        public static final int torviria_seekbar_level_thumb_rom13_5 = 2131231866;
        public static final int torviria_seekbar_level_tick_mark_rom13_5 = 2131231867;
        public static final int torviria_seekbar_progress_horizontal_light_rom13_5 = 2131231868;
        public static final int torviria_seekbar_progress_horizontal_secondery_bg_light_rom13_5 = 2131231869;
        public static final int torviria_seekbar_thumb_light_rom13_5 = 2131231870;
        public static final int torviria_seekbar_thumb_normal_light_disable_rom13_5 = 2131231871;
        public static final int torviria_seekbar_thumb_normal_light_disable_rom15_0 = 2131231872;
        public static final int torviria_seekbar_thumb_normal_light_enable_rom13_5 = 2131231873;
        public static final int torviria_seekbar_thumb_normal_light_enable_rom15_0 = 2131231874;
        public static final int torviria_seekbar_thumb_normal_light_rom13_5 = 2131231875;
        public static final int torviria_seekbar_toast_bg_rom14_0 = 2131231876;
        private drawable() {}
    }


    public static final class id {

        public static final int torviria_toast_textview = 2131363178;
        private id() {}
    }


    public static final class integer {

        public static final int torviria_seekbar_translate_time = 2131427352;
        public static final int vigour_seekbar_shrengthen_time = 2131427364;
        public static final int vigour_seekbar_shrink_time = 2131427365;
        private integer() {}
    }


    public static final class layout {

        public static final int torviria_layout_seekbar_toast_rom14_0 = 2131558898;
        private layout() {}
    }


    public static final class string {

        public static final int torviria_seekbar_string_percent_rom13_5 = 2131887345;
        public static final int torviria_seekbar_string_selected_rom13_5 = 2131887346;
        public static final int torviria_seekbar_string_slide_description_rom13_5 = 2131887347;
        public static final int torviria_seekbar_string_slide_thumb_rom13_5 = 2131887348;
        public static final int torviria_seekbar_string_sliding_bar_rom_13_5 = 2131887349;
        public static final int torviria_seekbar_string_switched_to_percent_rom13_5 = 2131887350;
        public static final int torviria_seekbar_string_switched_to_rom13_5 = 2131887351;
        private string() {}
    }


    public static final class style {

        public static final int Widget_TorviRia_SeekBar = 2131952635;
        public static final int Widget_TorviRia_SeekBar_Level_os2_5 = 2131952636;
        public static final int Widget_TorviRia_SeekBar_PopupAnimation = 2131952637;
        private style() {}
    }


    public static final class styleable {

        public static final int[] SeekBar = {2130969432, 2130969661, 2130969847, 2130969850, 2130969853, 2130969858, 2130969859, 2130969910};
        public static final int SeekBar_mirrorForRtl = 0;
        public static final int SeekBar_splitTrack = 1;
        public static final int SeekBar_thumb = 2;
        public static final int SeekBar_thumbOffset = 3;
        public static final int SeekBar_thumbTint = 4;
        public static final int SeekBar_tickMark = 5;
        public static final int SeekBar_tickMarkTint = 6;
        public static final int SeekBar_useDisabledAlpha = 7;
        private styleable() {}
    }
}
