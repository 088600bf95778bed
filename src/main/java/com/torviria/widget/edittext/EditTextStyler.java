/*
 * Reads styled attributes for a VEditText, resolves the text, hint and background color resource
 * ids through EditTextColors, and keeps them so the colors can be applied again later. Each color
 * and the background lives in an attribute holder whose applied flag, set by the enable methods,
 * is checked before the apply methods act. Background shape calls are forwarded to the
 * BackgroundAttrInfo. Stroke color changes can be animated with one ObjectAnimator that is reused
 * across calls. The refresh and apply methods read the ids that applyStyle stores.
 */
package com.torviria.widget.edittext;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.torviria.core.shape.ApiConstants;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.TextWeightUtils;

class EditTextStyler {
    /**
     * Built once and shared by every styler; it is set on the stroke animator only when that
     * animator is first created.
     */
    private static final Interpolator STROKE_INTERPOLATOR =
            ApiConstants.createPathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    private final Context context;
    private final VEditText editText;
    private final BackgroundAttrInfo background;
    private final BaseAttrInfo textColor;
    private final BaseAttrInfo hintColor;
    private final BaseAttrInfo highlightColor;
    private final BaseAttrInfo cursorColor;

    private ValueAnimator strokeAnimator;
    /**
     * Copied from the edit text at construction and read by applyStyle when resolving ids; nothing
     * in this class updates them afterwards.
     */
    private float romVersion;
    private boolean applyGlobalTheme;

    EditTextStyler(VEditText editText) {
        this.context = editText.getContext();
        this.editText = editText;

        this.romVersion = editText.getRomVersion();
        this.applyGlobalTheme = editText.isApplyGlobalTheme();

        this.background = new BackgroundAttrInfo(this.editText.getContext());
        this.textColor = new BaseAttrInfo(this.editText.getContext());
        this.hintColor = new BaseAttrInfo(this.editText.getContext());
        this.highlightColor = new BaseAttrInfo(this.editText.getContext());
        this.cursorColor = new BaseAttrInfo(this.editText.getContext());
    }

    void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes come from the VEditText styleable with the given default style attribute and
        // resource; missing resource ids read as -1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VEditText, defStyleAttr, defStyleRes);

        // Only the rom13_5 default text color id is remapped; any other id, including the -1
        // fallback, is stored unchanged.
        this.textColor.backgroundResId = EditTextColors.getTextColorRes(context, this.romVersion, this.applyGlobalTheme,a.getResourceId(R.styleable.VEditText_android_textColor, -1));
        hintColor.backgroundResId = EditTextColors.getHintColorRes(this.context, this.romVersion, this.applyGlobalTheme, a.getResourceId(R.styleable.VEditText_android_textColorHint, -1));
        // Highlight and cursor ids are stored without remapping, and this method does not apply
        // them to the view.
        this.highlightColor.backgroundResId = a.getResourceId(R.styleable.VEditText_android_textColorHighlight, -1);
        this.cursorColor.backgroundResId = a.getResourceId(R.styleable.VEditText_android_textCursorDrawable, -1);

        ColorTintUtils.setTextColor(this.editText, EditTextColors.getTextColorStateList(this.context, this.textColor.backgroundResId));
        this.editText.setHintTextColor(EditTextColors.getTextColorStateList(this.context, this.hintColor.backgroundResId));

        // A missing font weight attribute reads as 0 and is still passed to
        // TextWeightUtils.setFontWeight.
        int weight = a.getInteger(R.styleable.VEditText_android_textFontWeight, 0);
        TextWeightUtils.setFontWeight(this.editText, weight);

        this.background.backgroundResId = a.getResourceId(R.styleable.VEditText_android_background, -1);
        // Background dimensions and colors are read only when the background holder reports itself
        // applied; otherwise those holder fields keep their earlier values.
        if (this.background.isApplied()) {
            this.background.useFitContentPadding = a.getBoolean(R.styleable.VEditText_vbackgroundIsFitContentPadding, false);
            this.background.edgeFlags = a.getInt(R.styleable.VEditText_vbackgroundStrokeBoundHide, 0);
            this.background.boundTop = a.getDimensionPixelSize(R.styleable.VEditText_vbackgroundPaddingTop, 0);
            this.background.boundBottom = a.getDimensionPixelSize(R.styleable.VEditText_vbackgroundPaddingBottom, 0);
            this.background.strokeWidth = a.getDimensionPixelSize(R.styleable.VEditText_vbackgroundCornersRadius, 0);
            this.background.fillColorEnd = a.getDimensionPixelSize(R.styleable.VEditText_vbackgroundSizeHeight, -1);
            this.background.strokeColor = a.getDimensionPixelSize(R.styleable.VEditText_vbackgroundStrokeWidth, 0);

            // Colors default to the platform transparent color, which the resolvers return
            // unchanged because it is not one of their default ids.
            this.background.strokeColorResId = EditTextColors.getStrokeColorRes(context, this.romVersion, this.applyGlobalTheme, a.getResourceId(R.styleable.VEditText_vbackgroundStrokeColor, android.R.color.transparent));
            this.background.fillColorResId = EditTextColors.getSolidColorRes(context, this.romVersion, this.applyGlobalTheme, a.getResourceId(R.styleable.VEditText_vbackgroundSolidColor, android.R.color.transparent));
            this.background.secondaryFillColorResId = EditTextColors.getSolidDisabledColorRes(context, this.romVersion, this.applyGlobalTheme, a.getResourceId(R.styleable.VEditText_vbackgroundSolidColorDisenable, android.R.color.transparent));
        }
        // Recycled only after every read above, since a TypedArray must not be read once it is
        // recycled.
        a.recycle();
        BaseAttrInfo.clearApplied(new BaseAttrInfo[] { this.background, this.textColor, this.hintColor, this.highlightColor, this.cursorColor });
    }

    boolean hasTextColor() {
        return this.textColor.isApplied();
    }

    boolean hasHintColor() {
        return this.hintColor.isApplied();
    }

    boolean hasHighlightColor() {
        return this.highlightColor.isApplied();
    }

    /**
     * Resolves the text and hint colors again from their stored ids, then reapplies the background
     * before updating its corner radius.
     */
    void refreshAll() {
        applyTextColor();
        applyHintColor();
        applyBackground();
        refreshBackground();
    }

    void applyTextColor() {
        // Builds the list from the color resolved now, with the disabled state at 30 percent of
        // its alpha, and hands it to setTextColorInternal.
        if (this.textColor.isApplied())
            this.editText.setTextColorInternal(EditTextColors.getColorStateList(ColorResUtils.getColor(this.editText.getContext(), this.textColor.backgroundResId)));
    }

    void applyHintColor() {
        if (this.hintColor.isApplied())
            this.editText.setHintTextColorInternal(EditTextColors.getColorStateList(ColorResUtils.getColor(this.editText.getContext(), this.hintColor.backgroundResId)));
    }

    void enableHighlightColor() {
        // Only sets the flag; this call applies no color.
        this.highlightColor.applied = true;
    }

    void enableTextColor() {
        this.textColor.applied = true;
    }

    void enableHintColor() {
        this.hintColor.applied = true;
    }

    void enableCursorColor() {
        this.cursorColor.applied = true;
    }

    public void applyBackground() {
        this.background.applyBackground(this.editText);
    }

    void enableBackground() {
        this.background.applied = true;
    }

    boolean hasBackground() {
        return this.background.isApplied();
    }

    public void applyBackgroundOffset(int xOffset, int yOffset) {
        this.background.setPaddingOverride(this.editText, xOffset, yOffset);
    }

    public void updateBackgroundBounds() {
        this.background.updateInsets(this.editText);
    }

    public void updateBackgroundStroke(boolean showTransparentStroke) {
        this.background.setFollowSystemColor(this.editText, showTransparentStroke);
    }

    public void refreshBackground() {
        this.background.updateCornerRadius(this.editText);
    }

    public void setBackgroundEnabled(boolean enabled) {
        this.background.setFitContentPadding(this.editText, enabled);
    }

    public BackgroundAttrInfo getBackground() {
        return this.background;
    }

    public boolean isBackgroundStrokeEnabled() {
        return this.background.isStrokeVisible();
    }

    public boolean isBackgroundSolidEnabled() {
        return this.background.isFillVisible();
    }

    public int getBackgroundPadding() {
        return this.background.getBackgroundColor();
    }

    void applyStrokeColor(int color) {
        // Passes the background's current stroke color together with the new one to updateStroke.
        this.background.updateStroke(this.background.getStrokeColor(), color);
    }

    /** The "strokeColor" property that animateStrokeColor animates. */
    public void setStrokeColor(int color) {
        // ObjectAnimator looks this public setter up by the property name strokeColor, so renaming
        // it or lowering its visibility breaks animateStrokeColor.
        applyStrokeColor(color);
    }

    void setBackgroundStrokeWidth(int width) {
        this.background.applyFillColor(width);
    }

    public void setBackgroundRadius(int radius) {
        this.background.setCustomStrokeColor(radius);
    }

    public int getStrokeColor() {
        return this.background.getStrokeColor();
    }

    public void setBackgroundSolidColor(int color) {
        this.background.setCustomFillColor(color);
    }

    public void setBackgroundSize(int heightLimit) {
        this.background.setCornerRadius(this.editText, heightLimit);
    }

    public float getBackgroundCornerRadius() {
        return this.background.getCornerRadius();
    }

    public void setBackgroundCornerRadius(int radius) {
        this.background.setEdgeFlags(radius);
    }

    public int getBackgroundHeight() {
        return this.background.getEdgeFlags();
    }

    public boolean isBackgroundFitContentPadding() {
        return this.background.useFitContentPadding;
    }

    /**
     * The animator is created on the first call only. Every call sets the duration, 250 ms or 0,
     * from what it passes for animated.
     */
    public void animateStrokeColor(int fromColor, int toColor, boolean animated) {
        if (this.strokeAnimator == null) {
            // The target is this styler, so each frame calls setStrokeColor as well as the update
            // listener below.
            this.strokeAnimator = ObjectAnimator.ofInt(this, "strokeColor", new int[] { fromColor, toColor });
            this.strokeAnimator.setDuration(animated ? 250L : 0L);
            this.strokeAnimator.setEvaluator(new ArgbEvaluator());
            this.strokeAnimator.setInterpolator(STROKE_INTERPOLATOR);
        }
        // Listeners are cleared on every call because each closure captures that call's fromColor
        // and toColor; without this, old endpoints would keep firing alongside the new ones.
        this.strokeAnimator.removeAllListeners();
        this.strokeAnimator.removeAllUpdateListeners();
        // The animated color is pushed to the background by this listener on every frame.
        this.strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Read by the same property name that was given to ofInt.
                int animatedValue = ((Integer)animation.getAnimatedValue("strokeColor")).intValue();
                EditTextStyler.this.background.setCustomBackgroundColor(animatedValue);
            }
        });
        this.strokeAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // Start and cancel set the background to fromColor and end sets toColor, so a
                // duration of 0 still leaves toColor in place.
                EditTextStyler.this.background.setCustomBackgroundColor(fromColor);
            }

            public void onAnimationEnd(Animator animation) {
                EditTextStyler.this.background.setCustomBackgroundColor(toColor);
            }

            public void onAnimationCancel(Animator animation) {
                EditTextStyler.this.background.setCustomBackgroundColor(fromColor);
            }

            public void onAnimationRepeat(Animator animation) {}
        });
        // The listeners were replaced first, so this cancel fires the new onAnimationCancel and
        // onAnimationEnd with this call's colors before the restart.
        if (this.strokeAnimator.isRunning())
            this.strokeAnimator.cancel();
        // The endpoints and duration change. The evaluator and interpolator stay from creation.
        this.strokeAnimator.setIntValues(new int[] { fromColor, toColor });
        this.strokeAnimator.setDuration(animated ? 250L : 0L);
        this.strokeAnimator.start();
    }
}
