/*
 * Holds the background settings of the edit text and builds from them a RoundRectDrawable wrapped
 * in a StrokeDrawable, which applyBackground sets as the view's background. Custom colors set
 * through the setters take precedence over the resource ids and fields when colors are resolved.
 * Each update method checks isNeedDefault and a non-null backgroundDrawable, either directly or
 * through getActiveDrawable. So updates to insets, corner radius, stroke, fill or edge flags only
 * reach the drawable while applied is false and backgroundResId is the default background
 * resource. Before applyBackground has run, backgroundDrawable is null and the setters only store
 * their values.
 */
package com.torviria.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.RoundRectDrawable;
import com.torviria.core.shape.ThemeIconUtils;

public class BackgroundAttrInfo extends BaseAttrInfo {
    public int strokeWidth;
    public int strokeColor;
    /**
     * -1 means unset; the value is passed unchanged to setIntrinsicSize in applyBackground.
     */
    public int fillColorStart = -1;
    public int fillColorEnd = -1;
    /**
     * boundTop and boundBottom become the top and bottom of the drawable's padding Rect in
     * updateInsets, whatever useFitContentPadding is.
     */
    public int boundTop;
    public int boundBottom;
    // 边框显示标志位: 8-上 4-右 2-下 1-左
    public int edgeFlags = 0;
    /**
     * A null custom value means unset, and the getters then fall back to the resource id or the
     * plain field.
     */
    public Integer customBackgroundColor;
    public Integer customStrokeColor;
    public Integer customFillColor;
    // 预定义颜色id
    public int strokeColorResId = android.R.color.transparent;
    public int fillColorResId = android.R.color.transparent;
    public int secondaryFillColorResId = android.R.color.transparent;
    public StrokeDrawable backgroundDrawable;
    /**
     * Integer.MIN_VALUE means no override, and computeInsets then uses the view's own start or end
     * padding.
     */
    public int paddingStartOverride = Integer.MIN_VALUE;
    public int paddingEndOverride = Integer.MIN_VALUE;
    /**
     * Starts from ThemeIconUtils.isFilletEnabled(); corner radius updates only run while this is
     * true.
     */
    public boolean followSystemColor = ThemeIconUtils.isFilletEnabled();
    /**
     * While false, computeInsets returns zero for both start and end.
     */
    public boolean useFitContentPadding = false;

    public BackgroundAttrInfo(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isNeedDefault() {
        // This is narrower than the base rule: it needs this one default background resource, not
        // just any id other than -1.
        if (!applied && backgroundResId == R.drawable.torviria_vedittext_default_background_rom13_5) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless isNeedDefault holds; each call replaces backgroundDrawable with a newly
     * built pair of drawables.
     */
    public synchronized void applyBackground(View view) {
        if (!isNeedDefault()) {
            return;
        }

        // 唯一承载shape信息的对象
        final RoundRectDrawable shape = new RoundRectDrawable();
        // 设置shape相关属性，描边色、填色、描边颜色
        shape.setUniformRadius(strokeWidth);
        shape.setIntrinsicSize(fillColorStart, fillColorEnd);
        // The second setStroke argument is a single-color list built from getBackgroundColor,
        // which prefers customBackgroundColor over strokeColorResId.
        ColorStateList strokeCollect = EditTextColors.getColorStateList(getBackgroundColor());
        shape.setStroke(getStrokeColor(), strokeCollect);

        ColorStateList collect = getFillColorList();
        shape.setFillColor(collect);

        backgroundDrawable = new StrokeDrawable(shape);

        // 设置描边
        backgroundDrawable.setGravity(Gravity.LEFT);
        // The edge bits are passed in the order top (8), end (4), bottom (2), start (1).
        backgroundDrawable.setStrokeHidden(hasTopEdge(), hasEndEdge(), hasBottomEdge(), hasStartEdge());
        backgroundDrawable.setCornerRadius(strokeWidth);
        backgroundDrawable.setStrokeWidth(getStrokeColor());

        // 应用background,清除applied
        view.setBackground(backgroundDrawable);

        // applied must be false before updateInsets, because that method returns early unless
        // isNeedDefault holds, and isNeedDefault requires applied to be false.
        clearApplied(this);
        updateInsets(view);
        // Reset again, so the object is left with applied false after the insets pass.
        clearApplied(this);
    }

    // 更新边距
    public void updateInsets(View view) {
        // Returns early if applyBackground has not built a drawable yet. Example: fit-content on,
        // view padding start 16 and end 12, no overrides, boundTop 4 and boundBottom 6 give the
        // Rect (16, 4, 12, 6).
        if (backgroundDrawable == null) {
            return;
        }
        if (!isNeedDefault()) {
            return;
        }
        int[] mProcessedPadding = computeInsets(view);
        int startPadding = mProcessedPadding[0];
        // The top inset uses boundTop and the bottom inset uses boundBottom.
        int topPadding = boundTop;
        int endPadding = mProcessedPadding[1];
        int bottomPadding = boundBottom;
        backgroundDrawable.setPadding(new Rect(startPadding, topPadding, endPadding, bottomPadding));
    }

    /**
     * Stores the flag and recomputes the insets at once; with no active drawable, only the flag
     * changes.
     */
    public void setFitContentPadding(View view, boolean fitContentPadding) {
        useFitContentPadding = fitContentPadding;
        updateInsets(view);
    }

    /**
     * Pass Integer.MIN_VALUE for either side to fall back to the view's own padding; overrides
     * only matter while useFitContentPadding is true.
     */
    public void setPaddingOverride(View view, int left, int right) {
        paddingStartOverride = left;
        paddingEndOverride = right;
        updateInsets(view);
    }

    // 是否跟随系统
    public void setFollowSystemColor(View view, boolean isFollowSystemColor) {
        // Only a change of value calls updateCornerRadius; turning it off leaves the current
        // radius in place.
        if (followSystemColor != isFollowSystemColor) {
            followSystemColor = isFollowSystemColor;
            updateCornerRadius(view);
        }
    }

    /**
     * Does nothing when view is null, followSystemColor is false, there is no active drawable, the
     * inner drawable is not a RoundRectDrawable, or strokeWidth is zero or less. Otherwise it
     * picks one of four dimension resources through ThemeIconUtils.pickColorByMode and applies it
     * in pixels.
     */
    public void updateCornerRadius(View view) {
        if (view != null && followSystemColor) {
            if (!isNeedDefault()) {
                return;
            }
            StrokeDrawable drawable = getActiveDrawable();
            if (drawable == null) {
                return;
            }
            final Drawable inner = drawable.getDrawable();
            if (!(inner instanceof RoundRectDrawable)) {
                return;
            }
            if (strokeWidth <= 0) {
                return;
            }
            int followSystemCornerRadius = ThemeIconUtils.pickColorByMode(
                    R.dimen.torviria_vedittext_corner_radius_leve0_rom13_5,
                    R.dimen.torviria_vedittext_corner_radius_leve1_rom13_5,
                    R.dimen.torviria_vedittext_corner_radius_leve2_rom13_5,
                    R.dimen.torviria_vedittext_corner_radius_leve3_rom13_5);
            applyCornerRadius(view, ColorResUtils.getDimensionPixelSize(context, followSystemCornerRadius));
        }
    }

    /**
     * followSystemColor ends false whatever it was before, so updateCornerRadius does nothing
     * until setFollowSystemColor(view, true) is called.
     */
    public void setCornerRadius(View view, int radius) {
        followSystemColor = true;
        applyCornerRadius(view, radius);
        // The radius is applied first. applyCornerRadius does nothing while followSystemColor is
        // false, so it is set to true around the call.
        followSystemColor = false;
    }

    /**
     * Behind the same guards as updateCornerRadius, the one radius goes to the inner shape, to the
     * wrapper and to the view through ColorTintUtils.
     */
    public void applyCornerRadius(View view, int radius) {
        // 更新view中 shape的圆角
        if (view != null && followSystemColor) {
            if (!isNeedDefault()) {
                return;
            }
            StrokeDrawable drawable = getActiveDrawable();
            if (drawable == null) {
                return;
            }
            final Drawable inner = drawable.getDrawable();
            if (!(inner instanceof RoundRectDrawable)) {
                return;
            }
            RoundRectDrawable inShape = (RoundRectDrawable) inner;
            float cornerRadius = radius;
            // Each drawable is mutated before it changes; under Drawable.mutate's contract, the
            // new radius then does not spread to drawables sharing the same constant state.
            inShape.mutate();
            inShape.setUniformRadius(cornerRadius);
            drawable.mutate();
            drawable.setCornerRadius(cornerRadius);
            ColorTintUtils.setCornerRadius(view, cornerRadius);
        }
    }

    /**
     * Reads the first entry of the wrapper's corner radii; returns 0 when the default background
     * is not in use or not yet built.
     */
    public float getCornerRadius() {
        if (!isNeedDefault()) {
            return 0;
        }
        StrokeDrawable drawable = getActiveDrawable();
        if (drawable == null) {
            return 0;
        }

        final float[] curRadius = drawable.getCornerRadii();
        return curRadius[0];
    }

    /**
     * Its result becomes the color list passed as the second argument of setStroke, both in
     * applyBackground and in setCustomBackgroundColor.
     */
    public int getBackgroundColor() {
        if (customBackgroundColor != null) {
            return customBackgroundColor.intValue();
        }
        return ColorResUtils.getColor(context, strokeColorResId);
    }

    public int getStrokeColor() {
        if (customStrokeColor != null) {
            return customStrokeColor.intValue();
        }
        return strokeColor;
    }

    /**
     * When customFillColor is unset and the secondary resource resolves to 0, a single-color list
     * of the fill color is returned. Otherwise the list is created from three colors: the fill
     * color first and last, and the secondary color in the middle.
     */
    public ColorStateList getFillColorList() {
        if (customFillColor != null) {
            return EditTextColors.getColorStateList(customFillColor.intValue());
        }
        int secondaryFillColor = ColorResUtils.getColor(context, secondaryFillColorResId);
        int fillColor = ColorResUtils.getColor(context, fillColorResId);
        if (secondaryFillColor == 0) {
            return EditTextColors.getColorStateList(fillColor);
        }
        return EditTextColors.createColorStateList(fillColor, secondaryFillColor, fillColor);
    }

    /**
     * False for the red line color resource or for a resource color of 0 (fully transparent);
     * otherwise visible only while isNeedDefault holds.
     */
    public boolean isStrokeVisible() {
        if (strokeColorResId == R.color.torviria_vedittext_line_color_red_rom13_5) {
            return false;
        }
        if (ColorResUtils.getColor(context, strokeColorResId) == 0) {
            return false;
        }
        return isNeedDefault();
    }

    /**
     * A fill resource that resolves to 0 is treated as hidden.
     */
    public boolean isFillVisible() {
        if (ColorResUtils.getColor(context, fillColorResId) == 0) {
            return false;
        }
        return isNeedDefault();
    }


    /**
     * The override is stored first, so later applyBackground calls use it; the live stroke only
     * changes when updateStroke finds an active shape.
     */
    public void setCustomBackgroundColor(int color) {
        customBackgroundColor = Integer.valueOf(color);
        updateStroke(getStrokeColor(), color);
    }

    /**
     * The stroke color is read back through getStrokeColor, which now returns the custom value.
     */
    public void setCustomStrokeColor(int color) {
        customStrokeColor = Integer.valueOf(color);
        updateStroke(getStrokeColor(), getBackgroundColor());
    }

    public void setCustomFillColor(int color) {
        customFillColor = Integer.valueOf(color);
        applyFillColor(color);
    }

    public void setEdgeFlags(int flags) {
        // With no active drawable, the new flags are only stored.
        edgeFlags = flags;
        StrokeDrawable drawable = getActiveDrawable();
        if (drawable == null) {
            return;
        }
        drawable.setStrokeHidden(hasTopEdge(), hasEndEdge(), hasBottomEdge(), hasStartEdge());
        drawable.setStrokeWidth(getStrokeColor());

    }

    public int getEdgeFlags() {
        return edgeFlags;
    }

    /**
     * Example: flags 10 (8 | 2) make top and bottom true, and end and start false.
     */
    public boolean hasTopEdge() {
        return (edgeFlags & 8) != 0;
    }

    public boolean hasEndEdge() {
        return (edgeFlags & 4) != 0;
    }

    public boolean hasBottomEdge() {
        return (edgeFlags & 2) != 0;
    }

    public boolean hasStartEdge() {
        return (edgeFlags & 1) != 0;
    }

    // 计算背景左右内边距
    private int[] computeInsets(View view) {
        int[] insets = {0, 0};
        if (backgroundDrawable == null) {
            return insets;
        }
        if (!isNeedDefault()) {
            return insets;
        }
        // 不适配内容边距时，没有填充
        if (!useFitContentPadding) {
            return insets;
        }
        // Integer.MIN_VALUE selects the view's padding; any other value, including 0 or a
        // negative, is used as is.
        insets[0] = paddingStartOverride == Integer.MIN_VALUE ? view.getPaddingStart() : paddingStartOverride;
        insets[1] = paddingEndOverride == Integer.MIN_VALUE ? view.getPaddingEnd() : paddingEndOverride;
        return insets;
    }

    /**
     * Shared gate for the update methods: null when isNeedDefault fails or when applyBackground
     * has not run.
     */
    private StrokeDrawable getActiveDrawable() {
        if (!isNeedDefault()) {
            return null;
        }
        return backgroundDrawable;
    }

    /**
     * Null unless the active wrapper holds a RoundRectDrawable, which is checked before the cast.
     */
    private RoundRectDrawable getShapeDrawable() {
        StrokeDrawable skrokeDrawable = getActiveDrawable();
        if (skrokeDrawable == null) {
            return null;
        }
        final Drawable inner = skrokeDrawable.getDrawable();
        if (!(inner instanceof RoundRectDrawable)) {
            return null;
        }
        return (RoundRectDrawable) inner;
    }

    /**
     * Both drawables must be live. fillColor becomes a single-color list for the second setStroke
     * argument, as in applyBackground.
     */
    public void updateStroke(int strokeColor, int fillColor) {
        RoundRectDrawable shape = getShapeDrawable();
        StrokeDrawable drawable = getActiveDrawable();
        if (shape == null || drawable == null) {
            return;
        }
        shape.mutate();
        ColorStateList fillCollect = EditTextColors.getColorStateList(fillColor);
        shape.setStroke(strokeColor, fillCollect);
        drawable.setStrokeWidth(strokeColor);
    }

    /**
     * Only the fill list changes. With no shape nothing is updated, but a customFillColor stored
     * by the caller is still used by the next applyBackground.
     */
    public void applyFillColor(int fillColor) {
        final RoundRectDrawable shape = getShapeDrawable();
        if (shape == null) {
            return;
        }
        shape.mutate();
        ColorStateList fillCollect = EditTextColors.getColorStateList(fillColor);
        shape.setFillColor(fillCollect);
    }
}
