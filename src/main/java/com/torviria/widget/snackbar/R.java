package com.torviria.widget.snackbar;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] VSnackbarLayout = new int[]{16843039, R.attr.actionTextColorAlpha, R.attr.backgroundOverlayColorAlpha, R.attr.maxActionInlineWidth, R.attr.snackBarAnimationMode, R.attr.snackbarElevation};
        public static final int VSnackbarLayout_android_maxWidth = 0;
        public static final int VSnackbarLayout_actionTextColorAlpha = 1;
        public static final int VSnackbarLayout_backgroundOverlayColorAlpha = 2;
        public static final int VSnackbarLayout_maxActionInlineWidth = 3;
        public static final int VSnackbarLayout_snackBarAnimationMode = 4;
        public static final int VSnackbarLayout_snackbarElevation = 5;
    }

    public static final class style {
        private style() {
        }

        public static final int VSnackbarButtonStyle = 2131952363;
        public static final int VSnackbarStyle = 2131952364;
        public static final int VSnackbarTextViewStyle = 2131952365;
    }

    public static final class layout {
        private layout() {
        }

        public static final int torviria_snackbar_mtrl_layout_snackbar_include_rom_13_5 = 2131558908;
        public static final int torviria_snackbar_mtrl_layout_snackbar_rom_13_5 = 2131558909;
    }

    public static final class id {
        private id() {
        }

        public static final int vsnackbar_action = 2131364210;
        public static final int vsnackbar_text = 2131364211;
        public static final int slide = 2131363579;
        public static final int fade = 2131362438;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int torviria_snackbar_action_text_color_alpha_rom13_5 = 2131167158;
        public static final int torviria_snackbar_background_corner_rom13_5 = 2131167159;
        public static final int torviria_snackbar_bottom_distance_rom13_5 = 2131167160;
        public static final int torviria_snackbar_padding_vertical_2lines_rom13_5 = 2131167161;
        public static final int torviria_snackbar_padding_vertical_rom13_5 = 2131167162;
    }

    public static final class color {
        private color() {
        }

        public static final int torviria_vsnackbar_action_text_color_rom13_5 = 2131100330;
        public static final int torviria_vsnackbar_action_text_color_rom15_0 = 2131100331;
        public static final int torviria_vsnackbar_background_color_rom13_5 = 2131100332;
        public static final int torviria_vsnackbar_background_stroke_color_rom13_5 = 2131100333;
        public static final int torviria_vsnackbar_secondary_text_color_rom13_5 = 2131100334;
        public static final int torviria_vsnackbar_text_color_rom13_5 = 2131100335;
    }

    public static final class attr {
        private attr() {
        }

        public static final int actionTextColorAlpha = 2130968619;
        public static final int backgroundOverlayColorAlpha = 2130968665;
        public static final int maxActionInlineWidth = 2130969416;
        public static final int snackBarAnimationMode = 2130969652;
        public static final int snackbarElevation = 2130969654;
    }
}
