/*
 * Resolves a badge's display settings from up to four sources, in this order: values set on a
 * BadgeConfig, attributes from the badge style XML, the theme colors for the style, then library
 * defaults. The constructor fills mergedState once and keeps the caller's config as originalState.
 * Getters read only mergedState. Every setter but setMode writes both objects, so the config,
 * which is a Parcelable, carries later changes too. Offsets and insets switch between a plain and
 * a with-text variant depending on whether the badge shows text.
 */
package com.torviria.widget.vbadgedrawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.LayoutManagerUtils;
import com.torviria.widget.vbadgedrawable.xml.BadgeAttrs;

import java.util.Locale;

public final class BadgeState {
    /**
     * Resolved values that the getters read; filled in the constructor and updated by the setters.
     */
    private final BadgeConfig mergedState = new BadgeConfig();
    /**
     * The config passed in, or a fresh one when null; setters mirror their value here so it
     * matches mergedState for the fields they touch.
     */
    private final BadgeConfig originalState;
    /**
     * Set once in the constructor from RomVersionUtils and passed to the theme color lookup.
     */
    private float romVersion = -1f;

    /**
     * A non-zero styleId replaces config.styleRes and is the style the attributes are loaded from.
     * The typed array is read for every XML-backed field and must be recycled after its last read,
     * so all attribute lookups come before the locale step.
     */
    BadgeState(Context context, int styleId, int defStyleAttr, int defStyleRes, BadgeConfig config) {
        if (config == null) {
            config = new BadgeConfig();
        }
        if (styleId != 0) {
            config.styleRes = styleId;
        }
        // Records the argument, not config.styleRes, so getStyleRes returns 0 when styleId is 0,
        // even though attributes were still loaded from the config's own style.
        mergedState.styleRes = styleId;
        this.romVersion = RomVersionUtils.getRomVersion(context);
        TypedArray villageTa = obtainStyledAttrs(context, config.styleRes, defStyleAttr, defStyleRes);
        Resources resources = context.getResources();
        // Radius, padding and insets come only from the style attributes or dimen defaults; the
        // matching BadgeConfig fields are not read here.
        mergedState.radius = villageTa.getDimensionPixelSize(R.styleable.VBadge_vbadgeRadius, resources.getDimensionPixelSize(R.dimen.torviria_vbadge_radius_default_rom13_5));
        mergedState.widePadding = villageTa.getDimensionPixelSize(R.styleable.VBadge_vbadgeWidePadding, resources.getDimensionPixelSize(R.dimen.torviria_vbadge_long_text_horizontal_padding_default_rom13_5));
        mergedState.withTextRadius = villageTa.getDimensionPixelSize(R.styleable.VBadge_vbadgeWithTextRadius, resources.getDimensionPixelSize(R.dimen.torviria_vbadge_with_text_radius_default_rom13_5));
        mergedState.inset = villageTa.getDimensionPixelSize(R.styleable.VBadge_vbadgeInset, resources.getDimensionPixelSize(R.dimen.torviria_vbadge_edge_horizontal_offset_default_rom13_5));
        mergedState.textInset = villageTa.getDimensionPixelSize(R.styleable.VBadge_vbadgeTextInset, resources.getDimensionPixelSize(R.dimen.torviria_vbadge_edge_horizontal_offset_default_text_rom13_5));
        // Only the int value 1 turns outerAnchorView on; any other or missing value leaves it off.
        mergedState.outerAnchorView = villageTa.getInt(R.styleable.VBadge_vbadgeOuterAnchorView, 0) == 1;
        // -2 marks a value that was not set on the config
        mergedState.alpha = config.alpha == -2 ? 255 : config.alpha;
        // A null autoAdjust counts as true.
        mergedState.autoAdjust = config.autoAdjust == null || config.autoAdjust;
        // For example, a config still holding -2 and a style without vbadgeMaxCharacterCount gives
        // 4.
        mergedState.maxCharacterCount = config.maxCharacterCount == -2 ? villageTa.getInt(R.styleable.VBadge_vbadgeMaxCharacterCount, 4) : config.maxCharacterCount;
        // Text order is config text, then the vbadgeNumber attribute, then no text. With config
        // text left at "-2" and vbadgeNumber 7, the text becomes "7".
        if (!LayoutManagerUtils.isEqual(config.text, String.valueOf(-2))) {
            mergedState.text = config.text;
        } else if (villageTa.hasValue(R.styleable.VBadge_vbadgeNumber)) {
            mergedState.text = String.valueOf(villageTa.getInt(R.styleable.VBadge_vbadgeNumber, 0));
        } else {
            // "-1" means the badge shows no text
            mergedState.text = "-1";
        }
        // May be null; index 0 serves as the background color and index 1 as the text color below.
        int[] themeColor = com.torviria.widget.vbadgedrawable.BadgeColors.getThemeColors(context, romVersion, styleId);

        // Background and text color use the same order: config value, style attribute, theme
        // colors, then the library color resource.
        if (config.backgroundColor != null) {
            mergedState.backgroundColor = config.backgroundColor;
        } else if (villageTa.hasValue(R.styleable.VBadge_vbadgeBackgroundColor)) {
            mergedState.backgroundColor = villageTa.getColor(R.styleable.VBadge_vbadgeBackgroundColor, ColorResUtils.getColor(context, R.color.torviria_badgedrawable_colortype_red_rom13_5));
        } else if (themeColor != null) {
            mergedState.backgroundColor = themeColor[0];
        } else {
            mergedState.backgroundColor = ColorResUtils.getColor(context, R.color.torviria_badgedrawable_colortype_red_rom13_5);
        }
        if (config.textColor != null) {
            mergedState.textColor = config.textColor;
        } else if (villageTa.hasValue(R.styleable.VBadge_vbadgeTextColor)) {
            mergedState.textColor = villageTa.getColor(R.styleable.VBadge_vbadgeTextColor, ColorResUtils.getColor(context, R.color.torviria_badgedrawable_textcolor_rom13_5));
        } else if (themeColor != null) {
            mergedState.textColor = themeColor[1];
        } else {
            mergedState.textColor = ColorResUtils.getColor(context, R.color.torviria_badgedrawable_textcolor_rom13_5);
        }
        mergedState.gravity = config.gravity == null ? villageTa.getInt(R.styleable.VBadge_vbadgeGravity, Gravity.TOP | Gravity.END) : config.gravity;
        mergedState.horizontalOffset = config.horizontalOffset == null ? villageTa.getDimensionPixelOffset(R.styleable.VBadge_vbadgeHorizontalOffset, 0) : config.horizontalOffset;
        mergedState.verticalOffset = config.verticalOffset == null ? villageTa.getDimensionPixelOffset(R.styleable.VBadge_vbadgeVerticalOffset, 0) : config.verticalOffset;
        // Text offsets default to the base offsets resolved just above, which is why those come
        // first. With horizontalOffset 4 and no with-text attribute, textHorizontalOffset is also
        // 4.
        mergedState.textHorizontalOffset = config.textHorizontalOffset == null ? villageTa.getDimensionPixelOffset(R.styleable.VBadge_vbadgeHorizontalOffsetWithText, mergedState.horizontalOffset) : config.textHorizontalOffset;
        mergedState.textVerticalOffset = config.textVerticalOffset == null ? villageTa.getDimensionPixelOffset(R.styleable.VBadge_vbadgeVerticalOffsetWithText, mergedState.verticalOffset) : config.textVerticalOffset;
        // Extra offsets have no XML attribute and default to 0.
        mergedState.extraHorizontalOffset = config.extraHorizontalOffset == null ? 0 : config.extraHorizontalOffset;
        mergedState.extraVerticalOffset = config.extraVerticalOffset == null ? 0 : config.extraVerticalOffset;
        // No attribute lookups follow this point.
        villageTa.recycle();
        if (config.locale == null) {
            // On Android N and later the default locale for formatting is used; on older versions
            // it is the single default locale.
            mergedState.locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Locale.getDefault(Locale.Category.FORMAT) : Locale.getDefault();
        } else {
            mergedState.locale = config.locale;
        }
        // Kept by reference, so setter writes reach the caller's object.
        this.originalState = config;
    }

    /**
     * When styleId is non-zero, builds the AttributeSet from the style's XML and uses its declared
     * style attribute as the default style. If that attribute is 0, defStyleRes is used instead.
     * With styleId 0, values come only from defStyleAttr and defStyleRes.
     */
    private TypedArray obtainStyledAttrs(Context context, int styleId, int defStyleAttr, int defStyleRes) {
        AttributeSet attributeSet = null;
        int styleAttr = 0;
        if (styleId != 0) {
            attributeSet = BadgeAttrs.parseAttributes(context, styleId, "VBadge");
            styleAttr = attributeSet.getStyleAttribute();
        }
        if (styleAttr == 0) {
            styleAttr = defStyleRes;
        }
        return ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.VBadge, defStyleAttr, styleAttr);
    }

    boolean isAutoAdjust() {
        return mergedState.autoAdjust;
    }

    public float getRadius() {
        return mergedState.radius;
    }

    public float getWithTextRadius() {
        return mergedState.withTextRadius;
    }

    public float getWidePadding() {
        return mergedState.widePadding;
    }

    boolean isOuterAnchorView() {
        return mergedState.outerAnchorView;
    }

    /**
     * Picks the with-text inset when text is shown, else the plain inset, truncating the float to
     * int.
     */
    int getHorizontalInset() {
        return (int) (hasText() ? mergedState.textInset : mergedState.inset);
    }

    int getVerticalOffset() {
        // Example: a text badge with textVerticalOffset 6 and extraVerticalOffset 2 returns 8; the
        // same badge without text adds 2 to verticalOffset instead.
        return (hasText() ? getTextVerticalOffset() : getBaseVerticalOffset()) + getExtraVerticalOffset();
    }

    int getHorizontalOffset() {
        return (hasText() ? getTextHorizontalOffset() : getBaseHorizontalOffset()) + getExtraHorizontalOffset();
    }

    boolean hasText() {
        return !LayoutManagerUtils.isEqual(mergedState.text, "-1");
    }

    String getText() {
        return mergedState.text;
    }

    int getAlpha() {
        return mergedState.alpha;
    }

    /**
     * Writes both configs so originalState keeps the value; the other setters below follow the
     * same pattern, except setMode.
     */
    void setAlpha(int alpha) {
        originalState.alpha = alpha;
        mergedState.alpha = alpha;
    }

    void setScale(float scale) {
        originalState.scale = scale;
        mergedState.scale = scale;
    }

    float getScale() {
        return mergedState.scale;
    }

    int getMaxCharacterCount() {
        return mergedState.maxCharacterCount;
    }

    int getBackgroundColor() {
        return mergedState.backgroundColor;
    }

    void setBackgroundColor(int backgroundColor) {
        originalState.backgroundColor = backgroundColor;
        mergedState.backgroundColor = backgroundColor;
    }

    int getTextColor() {
        return mergedState.textColor;
    }

    /**
     * Passes TOP | END as the fallback to LayoutManagerUtils.getOrDefault; the constructor already
     * gives gravity that same default when neither the config nor the style sets it.
     */
    int getGravity() {
        return LayoutManagerUtils.getOrDefault(mergedState.gravity, Gravity.TOP | Gravity.END);
    }

    void setGravity(int gravity) {
        originalState.gravity = gravity;
        mergedState.gravity = gravity;
    }

    int getMode() {
        return mergedState.mode;
    }

    /**
     * Only mergedState changes; originalState keeps its own mode, which is the value the config
     * writes to a Parcel.
     */
    void setMode(int mode) {
        mergedState.mode = mode;
    }

    public float getRomVersion() {
        return romVersion;
    }

    public int getStyleRes() {
        return mergedState.styleRes;
    }


    int getBaseHorizontalOffset() {
        return mergedState.horizontalOffset;
    }

    void setHorizontalOffset(int offset) {
        originalState.horizontalOffset = offset;
        mergedState.horizontalOffset = offset;
    }

    int getBaseVerticalOffset() {
        return mergedState.verticalOffset;
    }

    void setVerticalOffset(int offset) {
        originalState.verticalOffset = offset;
        mergedState.verticalOffset = offset;
    }

    int getTextHorizontalOffset() {
        return mergedState.textHorizontalOffset;
    }

    void setTextHorizontalOffset(int textOffset) {
        originalState.textHorizontalOffset = textOffset;
        mergedState.textHorizontalOffset = textOffset;
    }

    int getTextVerticalOffset() {
        return mergedState.textVerticalOffset;
    }

    void setTextVerticalOffset(int textOffset) {
        originalState.textVerticalOffset = textOffset;
        mergedState.textVerticalOffset = textOffset;
    }

    int getExtraHorizontalOffset() {
        return mergedState.extraHorizontalOffset;
    }

    void setExtraHorizontalOffset(int extraOffset) {
        originalState.extraHorizontalOffset = extraOffset;
        mergedState.extraHorizontalOffset = extraOffset;
    }

    int getExtraVerticalOffset() {
        return mergedState.extraVerticalOffset;
    }

    Locale getLocale() {
        return mergedState.locale;
    }

    /**
     * Mutable holder of badge settings. Its nullable wrapper fields mean "not set", and BadgeState
     * treats a null as a signal to fall back to the style or a default.
     */
    public static final class BadgeConfig implements Parcelable {
        private int styleRes;
        private float radius;
        private float withTextRadius;
        private float widePadding;
        private float inset;
        private float textInset;
        /**
         * Null lets the style attribute or the theme color apply.
         */
        private Integer backgroundColor;
        private Integer textColor;
        private int alpha;
        private String text;
        private int maxCharacterCount;
        private int mode;
        private Integer gravity;
        private Integer horizontalOffset;
        private Integer verticalOffset;
        private Integer textHorizontalOffset;
        private Integer textVerticalOffset;
        private Integer extraVerticalOffset;
        private Integer extraHorizontalOffset;
        private Boolean autoAdjust;
        private Locale locale;


        private boolean outerAnchorView;

        private float scale;

        /**
         * Defaults are alpha 255 and scale 1, plus the text and maxCharacterCount markers that
         * make BadgeState take the XML values.
         */
        public BadgeConfig() {
            this.scale = 1.0f;
            this.alpha = 255;
            this.outerAnchorView = false;
            this.text = String.valueOf(-2);
            this.maxCharacterCount = -2;
            this.mode = 1;
            this.autoAdjust = true;
        }


        /**
         * Sets the same defaults first, then overwrites each field. The read order must match
         * writeToParcel exactly, because Parcel values carry no names. Scale is not in the Parcel,
         * so a restored config has scale 1.
         */
        BadgeConfig(Parcel in) {
            this.scale = 1.0f;
            this.alpha = 255;
            this.outerAnchorView = false;
            this.text = String.valueOf(-2);
            this.maxCharacterCount = -2;
            this.mode = 1;
            this.autoAdjust = true;
            styleRes = in.readInt();
            // Nullable fields go through readSerializable so a null survives the round trip.
            backgroundColor = (Integer) in.readSerializable();
            textColor = (Integer) in.readSerializable();
            alpha = in.readInt();
            text = in.readString();
            maxCharacterCount = in.readInt();
            mode = in.readInt();
            gravity = (Integer) in.readSerializable();
            horizontalOffset = (Integer) in.readSerializable();
            verticalOffset = (Integer) in.readSerializable();
            textHorizontalOffset = (Integer) in.readSerializable();
            textVerticalOffset = (Integer) in.readSerializable();
            extraHorizontalOffset = (Integer) in.readSerializable();
            extraVerticalOffset = (Integer) in.readSerializable();
            autoAdjust = (Boolean) in.readSerializable();
            locale = (Locale) in.readSerializable();
            outerAnchorView = (Boolean) in.readSerializable();
            radius = in.readFloat();
            withTextRadius = in.readFloat();
            widePadding = in.readFloat();
            inset = in.readFloat();
            textInset = in.readFloat();
        }

        public static final Creator<BadgeConfig> CREATOR = new Creator<BadgeConfig>() {
            @Override
            public BadgeConfig createFromParcel(Parcel in) {
                return new BadgeConfig(in);
            }

            @Override
            public BadgeConfig[] newArray(int size) {
                return new BadgeConfig[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(styleRes);
            dest.writeSerializable(backgroundColor);
            dest.writeSerializable(textColor);
            dest.writeInt(alpha);
            dest.writeString(text);
            dest.writeInt(maxCharacterCount);
            dest.writeInt(mode);
            dest.writeSerializable(gravity);
            dest.writeSerializable(horizontalOffset);
            dest.writeSerializable(verticalOffset);
            dest.writeSerializable(textHorizontalOffset);
            dest.writeSerializable(textVerticalOffset);
            dest.writeSerializable(extraHorizontalOffset);
            dest.writeSerializable(extraVerticalOffset);
            dest.writeSerializable(autoAdjust);
            dest.writeSerializable(locale);
            dest.writeSerializable(outerAnchorView);
            dest.writeFloat(radius);
            dest.writeFloat(withTextRadius);
            dest.writeFloat(widePadding);
            dest.writeFloat(inset);
            dest.writeFloat(textInset);
        }
    }
}
