package com.torviria.widget.edittext;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int vbackgroundCornersRadius = 0x7f04055c;
        public static final int vbackgroundIsFitContentPadding = 0x7f04055d;
        public static final int vbackgroundPaddingBottom = 0x7f04055e;
        public static final int vbackgroundPaddingTop = 0x7f04055f;
        public static final int vbackgroundSizeHeight = 0x7f040560;
        public static final int vbackgroundSolidColor = 0x7f040561;
        public static final int vbackgroundSolidColorDisenable = 0x7f040562;
        public static final int vbackgroundStrokeBoundHide = 0x7f040563;
        public static final int vbackgroundStrokeColor = 0x7f040564;
        public static final int vbackgroundStrokeWidth = 0x7f040565;
    }

    public static final class color {
        private color() {
        }

        public static final int torviria_vedittext_bg_solid_disenable_rom13_5 = 0x7f060276;

        public static final int torviria_vedittext_bg_solid_disenable_rom15_0 = 0x7f060277;

        public static final int torviria_vedittext_bg_solid_rom13_5 = 0x7f060278;

        public static final int torviria_vedittext_bg_solid_rom15_0 = 0x7f060279;

        public static final int torviria_vedittext_bg_stroke_rom13_5 = 0x7f06027a;

        public static final int torviria_vedittext_bg_stroke_rom15_0 = 0x7f06027b;

        public static final int torviria_vedittext_edittext_bg_disable_solid_rom13_5 = 0x7f06027c;

        public static final int torviria_vedittext_edittext_bg_normal_solid_rom13_5 = 0x7f06027d;

        public static final int torviria_vedittext_edittext_bg_normal_stroke_rom13_5 = 0x7f06027e;

        public static final int torviria_vedittext_hintcolor_rom13_5 = 0x7f06027f;

        public static final int torviria_vedittext_line_color_red_rom13_5 = 0x7f060280;

        public static final int torviria_vedittext_padtablet_hintcolor_rom13_5 = 0x7f060281;

        public static final int torviria_vedittext_padtablet_textcolor_rom13_0 = 0x7f060282;

        public static final int torviria_vedittext_round_textcolor_hint_normal_rom13_5 = 0x7f060283;

        public static final int torviria_vedittext_round_textcolor_rom13_5 = 0x7f060284;

        public static final int torviria_vedittext_textcolor_rom13_5 = 0x7f060285;

        public static final int torviria_vedittext_textcolor_rom15_0 = 0x7f060286;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int torviria_vedittext_bg_bottomline_stroke_1dp_item_height_rom13_5 = 0x7f0707f2;

        public static final int torviria_vedittext_bg_bottomline_stroke_5dp_item_bottom_rom13_5 = 0x7f0707f3;

        public static final int torviria_vedittext_bg_bottomline_stroke_5dp_item_height_rom13_5 = 0x7f0707f4;

        public static final int torviria_vedittext_bg_bottomline_stroke_idp_item_bottom_rom13_5 = 0x7f0707f5;

        public static final int torviria_vedittext_corner_radius_0dp_rom13_5 = 0x7f0707f6;

        public static final int torviria_vedittext_corner_radius_leve0_rom13_5 = 0x7f0707f7;

        public static final int torviria_vedittext_corner_radius_leve1_rom13_5 = 0x7f0707f8;

        public static final int torviria_vedittext_corner_radius_leve2_rom13_5 = 0x7f0707f9;

        public static final int torviria_vedittext_corner_radius_leve3_rom13_5 = 0x7f0707fa;

        public static final int torviria_vedittext_minheight_rom13_5 = 0x7f0707fb;

        public static final int torviria_vedittext_text_size_rom13_5 = 0x7f0707fc;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int torviria_vedittext_default_background_rom13_5 = 0x7f0804b6;

        public static final int torviria_vedittext_default_text_cursor_rom13_5 = 0x7f0804b7;
    }

    public static final class id {
        private id() {
        }

        public static final int torviria_vedittext_line_content = 0x7f0a0581;
    }

    public static final class integer {
        private integer() {
        }

        public static final int torviria_vedittext_text_fontweight_rom13_5 = 0x7f0b001a;
    }

    public static final class style {
        private style() {
        }

        public static final int VEditText = 0x7f1302df;

        public static final int VEditText_Bold = 0x7f1302e0;

        public static final int VEditText_Noline = 0x7f1302e1;

        public static final int VEditText_line_1dp = 0x7f1302e2;

        public static final int VEditText_line_1dp_red = 0x7f1302e3;

        public static final int VEditText_line_5dp = 0x7f1302e4;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int VEditText_android_background = 3;

        public static final int VEditText_android_textColor = 0;

        public static final int VEditText_android_textColorHighlight = 1;

        public static final int VEditText_android_textColorHint = 2;

        public static final int VEditText_android_textCursorDrawable = 4;

        public static final int VEditText_android_textFontWeight = 5;

        public static final int VEditText_vbackgroundCornersRadius = 6;

        public static final int VEditText_vbackgroundIsFitContentPadding = 7;

        public static final int VEditText_vbackgroundPaddingBottom = 8;

        public static final int VEditText_vbackgroundPaddingTop = 9;

        public static final int VEditText_vbackgroundSizeHeight = 10;

        public static final int VEditText_vbackgroundSolidColor = 11;

        public static final int VEditText_vbackgroundSolidColorDisenable = 12;

        public static final int VEditText_vbackgroundStrokeBoundHide = 13;

        public static final int VEditText_vbackgroundStrokeColor = 14;

        public static final int VEditText_vbackgroundStrokeWidth = 15;

        public static final int[] VEditText = {
                0x01010098, 0x01010099, 0x0101009a, 0x010100d4,
                0x01010362, 0x01010585, 0x7f04055c, 0x7f04055d,
                0x7f04055e, 0x7f04055f, 0x7f040560, 0x7f040561,
                0x7f040562, 0x7f040563, 0x7f040564, 0x7f040565
        };
    }
}
