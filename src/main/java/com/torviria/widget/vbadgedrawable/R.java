package com.torviria.widget.vbadgedrawable;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int vbadgeBackgroundColor = 2130969958;
        public static final int vbadgeGravity = 2130969959;
        public static final int vbadgeHorizontalOffset = 2130969960;
        public static final int vbadgeHorizontalOffsetWithText = 2130969961;
        public static final int vbadgeInset = 2130969962;
        public static final int vbadgeMaxCharacterCount = 2130969963;
        public static final int vbadgeNumber = 2130969964;
        public static final int vbadgeOuterAnchorView = 2130969965;
        public static final int vbadgeRadius = 2130969966;
        public static final int vbadgeStyle = 2130969967;
        public static final int vbadgeTextColor = 2130969968;
        public static final int vbadgeTextInset = 2130969969;
        public static final int vbadgeVerticalOffset = 2130969970;
        public static final int vbadgeVerticalOffsetWithText = 2130969971;
        public static final int vbadgeWidePadding = 2130969972;
        public static final int vbadgeWithTextRadius = 2130969973;
        public static final int vcolorPrimaryVariant = 2130969985;
        public static final int vcolorSurface = 2130969986;
        public static final int vcolorSurfaceInverse = 2130969987;
        public static final int vcolorSurfaceVariant = 2130969988;
        public static final int vcornerFamily = 2130969989;
        public static final int vcornerFamilyBottomLeft = 2130969990;
        public static final int vcornerFamilyBottomRight = 2130969991;
        public static final int vcornerFamilyTopLeft = 2130969992;
        public static final int vcornerFamilyTopRight = 2130969993;
        public static final int vcornerSize = 2130969994;
        public static final int vcornerSizeBottomLeft = 2130969995;
        public static final int vcornerSizeBottomRight = 2130969996;
        public static final int vcornerSizeTopLeft = 2130969997;
        public static final int vcornerSizeTopRight = 2130969998;
        public static final int velevationOverlayAccentColor = 2130970002;
        public static final int velevationOverlayColor = 2130970003;
        public static final int velevationOverlayEnabled = 2130970004;
        public static final int venableEdgeToEdge = 2130970005;
        public static final int venforceMaterialTheme = 2130970006;
        public static final int venforceTextAppearance = 2130970007;
        public static final int vminTouchTargetSize = 2130970120;
        public static final int vshapeAppearance = 2130970122;
        public static final int vshapeAppearanceOverlay = 2130970123;

        private attr() {
        }
    }

    public static final class color {
        public static final int torviria_badgedrawable_colortype_blue_rom13_5 = 2131100140;
        public static final int torviria_badgedrawable_colortype_blue_rom15_0 = 2131100141;
        public static final int torviria_badgedrawable_colortype_red_rom13_5 = 2131100142;
        public static final int torviria_badgedrawable_colortype_red_rom15_0 = 2131100143;
        public static final int torviria_badgedrawable_textcolor_rom13_5 = 2131100144;

        private color() {
        }
    }

    public static final class dimen {
        public static final int torviria_vbadge_edge_horizontal_offset_16dp_rom13_5 = 2131167179;
        public static final int torviria_vbadge_edge_horizontal_offset_16dp_text_rom13_5 = 2131167180;
        public static final int torviria_vbadge_edge_horizontal_offset_18dp_rom13_5 = 2131167181;
        public static final int torviria_vbadge_edge_horizontal_offset_18dp_text_rom13_5 = 2131167182;
        public static final int torviria_vbadge_edge_horizontal_offset_default_rom13_5 = 2131167183;
        public static final int torviria_vbadge_edge_horizontal_offset_default_text_rom13_5 = 2131167184;
        public static final int torviria_vbadge_edge_horizontal_offset_important_rom13_5 = 2131167185;
        public static final int torviria_vbadge_edge_horizontal_offset_important_text_rom13_5 = 2131167186;
        public static final int torviria_vbadge_edge_horizontal_offset_normal_rom13_5 = 2131167187;
        public static final int torviria_vbadge_edge_horizontal_offset_normal_text_rom13_5 = 2131167188;
        public static final int torviria_vbadge_edge_vertiacal_offset_16dp_rom13_5 = 2131167189;
        public static final int torviria_vbadge_edge_vertiacal_offset_16dp_text_rom13_5 = 2131167190;
        public static final int torviria_vbadge_edge_vertiacal_offset_18dp_rom13_5 = 2131167191;
        public static final int torviria_vbadge_edge_vertiacal_offset_18dp_text_rom13_5 = 2131167192;
        public static final int torviria_vbadge_edge_vertiacal_offset_default_rom13_5 = 2131167193;
        public static final int torviria_vbadge_edge_vertiacal_offset_default_text_rom13_5 = 2131167194;
        public static final int torviria_vbadge_edge_vertiacal_offset_important_rom13_5 = 2131167195;
        public static final int torviria_vbadge_edge_vertiacal_offset_important_text_rom13_5 = 2131167196;
        public static final int torviria_vbadge_edge_vertiacal_offset_normal_rom13_5 = 2131167197;
        public static final int torviria_vbadge_edge_vertiacal_offset_normal_text_rom13_5 = 2131167198;
        public static final int torviria_vbadge_long_text_horizontal_padding_16dp_rom13_5 = 2131167199;
        public static final int torviria_vbadge_long_text_horizontal_padding_18dp_rom13_5 = 2131167200;
        public static final int torviria_vbadge_long_text_horizontal_padding_default_rom13_5 = 2131167201;
        public static final int torviria_vbadge_long_text_horizontal_padding_important_rom13_5 = 2131167202;
        public static final int torviria_vbadge_long_text_horizontal_padding_normal_rom13_5 = 2131167203;
        public static final int torviria_vbadge_radius_16dp_rom13_5 = 2131167204;
        public static final int torviria_vbadge_radius_18dp_rom13_5 = 2131167205;
        public static final int torviria_vbadge_radius_default_rom13_5 = 2131167206;
        public static final int torviria_vbadge_radius_important_rom13_5 = 2131167207;
        public static final int torviria_vbadge_radius_normal_rom13_5 = 2131167208;
        public static final int torviria_vbadge_toolbar_action_menu_item_horizontal_offset_rom13_5 = 2131167209;
        public static final int torviria_vbadge_toolbar_action_menu_item_vertical_offset_rom13_5 = 2131167210;
        public static final int torviria_vbadge_with_text_16dp_rom13_5 = 2131167211;
        public static final int torviria_vbadge_with_text_radius_18dp_rom13_5 = 2131167212;
        public static final int torviria_vbadge_with_text_radius_default_rom13_5 = 2131167213;
        public static final int torviria_vbadge_with_text_radius_important_rom13_5 = 2131167214;
        public static final int torviria_vbadge_with_text_radius_normal_rom13_5 = 2131167215;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int torviria_badgedrawable_mark_important_rom13_5 = 2131231857;

        private drawable() {
        }
    }

    public static final class id {
        public static final int BOTTOM_END = 2131361793;
        public static final int BOTTOM_START = 2131361794;
        public static final int CENTER_VERTIACAL_END = 2131361795;
        public static final int CENTER_VERTIACAL_START = 2131361796;
        public static final int TOP_END = 2131361813;
        public static final int TOP_START = 2131361814;
        public static final int cut = 2131362294;
        public static final int torviria_vbadgedrawable_anchor_parent_rom14_0 = 2131363179;
        public static final int torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14 = 2131363180;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_bottom_end_key_rom14 = 2131363181;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_bottom_start_key_rom14 = 2131363182;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_end_key_rom14 = 2131363183;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_start__key_rom14 = 2131363184;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_noavaliable_key_rom14 = 2131363185;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_top_end_key_rom14 = 2131363186;
        public static final int torviria_vbadgedrawable_attach_anchorview_gravity_top_start_key_rom14 = 2131363187;
        public static final int rounded = 2131363478;
        public static final int toInner = 2131363842;
        public static final int toOuter = 2131363843;

        private id() {
        }
    }

    public static final class integer {
        public static final int torviria_vbadge_max_character_count_rom13_5 = 2131427353;

        private integer() {
        }
    }

    public static final class string {
        public static final int torviria_vbadgedrawable_max_number_suffix_rom14_0 = 2131887361;

        private string() {
        }
    }

    public static final class style {
        public static final int TorviRia_VBadgeDrawable_Style_Rom13_5 = 2131951940;
        public static final int TorviRia_VBadgeDrawable_TextApperance_Rom13_5 = 2131951941;

        private style() {
        }
    }

    public static final class styleable {
        public static final int VBadgeTextAppearanceAttr_android_textColor = 0;
        public static final int VBadgeTextAppearance_android_fontFamily = 11;
        public static final int VBadgeTextAppearance_android_letterSpacing = 12;
        public static final int VBadgeTextAppearance_android_shadowColor = 6;
        public static final int VBadgeTextAppearance_android_shadowDx = 7;
        public static final int VBadgeTextAppearance_android_shadowDy = 8;
        public static final int VBadgeTextAppearance_android_shadowRadius = 9;
        public static final int VBadgeTextAppearance_android_textAllCaps = 10;
        public static final int VBadgeTextAppearance_android_textColor = 3;
        public static final int VBadgeTextAppearance_android_textColorHint = 4;
        public static final int VBadgeTextAppearance_android_textColorLink = 5;
        public static final int VBadgeTextAppearance_android_textFontWeight = 13;
        public static final int VBadgeTextAppearance_android_textSize = 0;
        public static final int VBadgeTextAppearance_android_textStyle = 2;
        public static final int VBadgeTextAppearance_android_typeface = 1;
        public static final int VBadge_vbadgeBackgroundColor = 0;
        public static final int VBadge_vbadgeGravity = 1;
        public static final int VBadge_vbadgeHorizontalOffset = 2;
        public static final int VBadge_vbadgeHorizontalOffsetWithText = 3;
        public static final int VBadge_vbadgeInset = 4;
        public static final int VBadge_vbadgeMaxCharacterCount = 5;
        public static final int VBadge_vbadgeNumber = 6;
        public static final int VBadge_vbadgeOuterAnchorView = 7;
        public static final int VBadge_vbadgeRadius = 8;
        public static final int VBadge_vbadgeTextColor = 9;
        public static final int VBadge_vbadgeTextInset = 10;
        public static final int VBadge_vbadgeVerticalOffset = 11;
        public static final int VBadge_vbadgeVerticalOffsetWithText = 12;
        public static final int VBadge_vbadgeWidePadding = 13;
        public static final int VBadge_vbadgeWithTextRadius = 14;
        public static final int VMaterialShape_vshapeAppearance = 0;
        public static final int VMaterialShape_vshapeAppearanceOverlay = 1;
        public static final int VShapeAppearance_vcornerFamily = 0;
        public static final int VShapeAppearance_vcornerFamilyBottomLeft = 1;
        public static final int VShapeAppearance_vcornerFamilyBottomRight = 2;
        public static final int VShapeAppearance_vcornerFamilyTopLeft = 3;
        public static final int VShapeAppearance_vcornerFamilyTopRight = 4;
        public static final int VShapeAppearance_vcornerSize = 5;
        public static final int VShapeAppearance_vcornerSizeBottomLeft = 6;
        public static final int VShapeAppearance_vcornerSizeBottomRight = 7;
        public static final int VShapeAppearance_vcornerSizeTopLeft = 8;
        public static final int VShapeAppearance_vcornerSizeTopRight = 9;
        public static final int VThemeEnforcement_android_textAppearance = 0;
        public static final int VThemeEnforcement_venforceMaterialTheme = 1;
        public static final int VThemeEnforcement_venforceTextAppearance = 2;
        public static final int[] VBadge;
        public static final int[] VBadgeTextAppearance;
        public static final int[] VBadgeTextAppearanceAttr;
        public static final int[] VMaterialShape;
        public static final int[] VShapeAppearance;
        public static final int[] VThemeEnforcement;

        static {
            VBadge = new int[]{R.attr.vbadgeBackgroundColor, R.attr.vbadgeGravity, R.attr.vbadgeHorizontalOffset, R.attr.vbadgeHorizontalOffsetWithText, R.attr.vbadgeInset, R.attr.vbadgeMaxCharacterCount, R.attr.vbadgeNumber, R.attr.vbadgeOuterAnchorView, R.attr.vbadgeRadius, R.attr.vbadgeTextColor, R.attr.vbadgeTextInset, R.attr.vbadgeVerticalOffset, R.attr.vbadgeVerticalOffsetWithText, R.attr.vbadgeWidePadding, R.attr.vbadgeWithTextRadius};
            VBadgeTextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843958, 16844165};
            VBadgeTextAppearanceAttr = new int[]{16842904};

            int[] shapeAttrs = new int[2];
            shapeAttrs[0] = R.attr.vshapeAppearance;
            shapeAttrs[1] = R.attr.vshapeAppearanceOverlay;
            VMaterialShape = shapeAttrs;

            int[] cornerAttrs = new int[10];
            cornerAttrs[0] = R.attr.vcornerFamily;
            cornerAttrs[1] = R.attr.vcornerFamilyBottomLeft;
            cornerAttrs[2] = R.attr.vcornerFamilyBottomRight;
            cornerAttrs[3] = R.attr.vcornerFamilyTopLeft;
            cornerAttrs[4] = R.attr.vcornerFamilyTopRight;
            cornerAttrs[5] = R.attr.vcornerSize;
            cornerAttrs[6] = R.attr.vcornerSizeBottomLeft;
            cornerAttrs[7] = R.attr.vcornerSizeBottomRight;
            cornerAttrs[8] = R.attr.vcornerSizeTopLeft;
            cornerAttrs[9] = R.attr.vcornerSizeTopRight;
            VShapeAppearance = cornerAttrs;

            int[] enforcementAttrs = new int[3];
            enforcementAttrs[0] = 16842804;
            enforcementAttrs[1] = R.attr.venforceMaterialTheme;
            enforcementAttrs[2] = R.attr.venforceTextAppearance;
            VThemeEnforcement = enforcementAttrs;
        }

        private styleable() {
        }
    }

    public static final class xml {
        public static final int torviria_vbadage_drawable_default_rom13_5 = 2132082720;
        public static final int torviria_vbadage_drawable_type_icon_num_16dp_rom13_5 = 2132082721;
        public static final int torviria_vbadage_drawable_type_icon_num_18dp_rom13_5 = 2132082722;
        public static final int torviria_vbadage_drawable_type_important_rom13_5 = 2132082723;
        public static final int torviria_vbadage_drawable_type_normal_rom13_5 = 2132082724;

        private xml() {
        }
    }


}
