package com.torviria.core.shape;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View helpers of the widgets: tints and colours, tags, sizes, margins and paddings, accessibility
 * (talkback) text, drawable animations. Every helper taking a view does nothing for a null one.
 */
public class ColorTintUtils {

    // ---- colours ----

    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ColorResUtils.getColorStateList(context, resId);
    }

    /** checked, disabled, then the colours of the pressed, selected and default states. */
    public static ColorStateList createColorStateList(int checkedColor, int disabledColor, int pressedColor,
            int selectedColor, int defaultColor) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_checked},
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}}, new int[]{checkedColor, disabledColor, pressedColor, selectedColor, defaultColor});
    }

    /** The colour with its alpha multiplied by the fraction (0..1). */
    public static int applyAlpha(int color, float alphaFraction) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alphaFraction)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public static int withAlpha(int color, float alphaFraction) {
        return applyAlpha(color, alphaFraction);
    }

    public static int getColorWithAlpha(int color, float alphaFraction) {
        return applyAlpha(color, alphaFraction);
    }

    public static ColorStateList toAlphaColorStateList(ColorStateList colors, float alphaFraction) {
        if (colors == null) {
            return null;
        }
        return ColorStateList.valueOf(applyAlpha(colors.getDefaultColor(), alphaFraction));
    }

    // ---- tints ----

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = drawable.mutate();
        wrapped.setTintList(tint);
        if (mode != null) {
            wrapped.setTintMode(mode);
        }
        return wrapped;
    }

    public static Drawable applyTint(Drawable drawable, ColorStateList tint) {
        return tintDrawable(drawable, tint, PorterDuff.Mode.SRC_IN);
    }

    public static void setDrawableTint(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        tintDrawable(drawable, tint, mode);
    }

    /** Alpha of the drawable as a fraction (0..1). */
    public static void setDrawableAlphaFraction(Drawable drawable, float fraction) {
        if (drawable != null) {
            drawable.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, fraction))));
        }
    }

    public static void setBackgroundTint(View view, ColorStateList tint) {
        if (view != null) {
            view.setBackgroundTintList(tint);
        }
    }

    /** The view (an image view: its image) takes the theme's accent colour. */
    public static void applyTint(View view) {
        if (view == null) {
            return;
        }
        ColorStateList accent = toColorStateList(ThemeAccent.of(view.getContext()));
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(accent);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(accent);
        } else {
            view.setBackgroundTintList(accent);
        }
    }

    /** The images and texts inside the view take the theme's accent colour. */
    public static void applyColorTint(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColorTint(group.getChildAt(i));
            }
        } else if (view instanceof ImageView) {
            applyTint(view);
        }
    }

    public static void tintButton(ImageView imageView) {
        applyTint(imageView);
    }

    /** Removes the tint of the view (an image view: of its image). */
    public static void clearTint(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(null);
        } else if (view != null) {
            view.setBackgroundTintList(null);
        }
    }

    public static void disableTint(ImageView imageView) {
        clearTint(imageView);
    }

    /** Text colours of text views, as they were before setTintEnabled gave them the accent. */
    private static final Map<TextView, ColorStateList> sOriginalTextColors = new WeakHashMap<>();

    /** false: the view's tint is removed; true: it takes the theme's accent colour. */
    public static void setTintEnabled(View view, boolean enabled) {
        if (enabled) {
            if (view instanceof TextView && !sOriginalTextColors.containsKey(view)) {
                sOriginalTextColors.put((TextView) view, ((TextView) view).getTextColors());
            }
            applyTint(view);
        } else {
            clearTint(view);
            ColorStateList original = sOriginalTextColors.remove(view);
            if (original != null) {
                ((TextView) view).setTextColor(original);
            }
        }
    }

    /** The tint mode, by the PorterDuff.Mode ordinal. */
    public static void setTintMode(View view, int mode) {
        if (view == null || mode < 0 || mode >= PorterDuff.Mode.values().length) {
            return;
        }
        PorterDuff.Mode tintMode = PorterDuff.Mode.values()[mode];
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintMode(tintMode);
        } else {
            view.setBackgroundTintMode(tintMode);
        }
    }

    // ---- press effects (see PressEffectUtils) ----

    public static void setClickEffect(View view, int effectType) {
        PressEffectUtils.setPressEffect(view, effectType);
    }

    public static void applyTint(View view, int effectType) {
        PressEffectUtils.setPressEffect(view, effectType);
    }

    public static void applyIconMode(View view, int effectType) {
        PressEffectUtils.setPressEffect(view, effectType);
    }

    /** The press effect, where enabled. */
    public static void applyMode(View view, int effectType, boolean enabled) {
        if (enabled) {
            PressEffectUtils.setPressEffect(view, effectType);
        } else if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    // ---- text ----

    public static void setTextColor(TextView textView, ColorStateList colors) {
        if (textView != null && colors != null) {
            textView.setTextColor(colors);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void setTextColorValue(TextView textView, int color) {
        setTextColor(textView, color);
    }

    /** Regular weight, as the widgets' texts start. */
    public static void setDefaultTextStyle(TextView textView) {
        TextWeightUtils.setNormalTextWeight(textView);
    }

    // ---- tags ----

    public static void setTag(View view, int key, Object value) {
        if (view != null) {
            view.setTag(key, value);
        }
    }

    public static void setTagValue(View view, int key, Object value) {
        setTag(view, key, value);
    }

    public static void setViewTag(View view, int key, Object value) {
        setTag(view, key, value);
    }

    /** Whether the view is there and visible. */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    public static Object getViewTag(View view, int key) {
        return getTag(view, key);
    }

    /** The view kept under the tag key, else the child view of that id. */
    public static Object findTaggedView(View view, int key) {
        Object tagged = getTag(view, key);
        return tagged != null ? tagged : findChildById(view, key);
    }

    public static View findChildById(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }

    /** Keeps the child under the id's tag of the parent, so findTaggedView finds it. */
    public static void setViewById(View parent, int id, View child) {
        if (child != null) {
            child.setId(id);
        }
        setTag(parent, id, child);
    }

    // ---- state ----

    public static void setEnabledState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static boolean isEnabled(View view) {
        return view != null && view.isEnabled();
    }

    public static float getAlpha(View view) {
        return view == null ? 1f : view.getAlpha();
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setClickable(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void bindClickListener(View view, View.OnClickListener listener) {
        setClickListener(view, listener);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibilityCompat(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setViewBackground(View view, Drawable background) {
        setBackground(view, background);
    }

    /** Clips the view to a rounded outline of the radius. */
    public static void setCornerRadius(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
    }

    // ---- sizes, margins, paddings ----

    public static void setLayoutSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setWidth(View view, int width) {
        if (view != null && view.getLayoutParams() != null) {
            setLayoutSize(view, width, view.getLayoutParams().height);
        }
    }

    public static void setHeight(View view, int height) {
        if (view != null && view.getLayoutParams() != null) {
            setLayoutSize(view, view.getLayoutParams().width, height);
        }
    }

    public static void setViewHeight(View view, int height) {
        setHeight(view, height);
    }

    public static void setMinSize(View view, int minWidth, int minHeight) {
        if (view != null) {
            view.setMinimumWidth(minWidth);
            view.setMinimumHeight(minHeight);
        }
    }

    public static void setMinWidth(View view, int minWidth) {
        if (view instanceof TextView) {
            ((TextView) view).setMinWidth(minWidth);
        } else if (view != null) {
            view.setMinimumWidth(minWidth);
        }
    }

    public static void setViewMinWidth(View view, int minWidth) {
        setMinWidth(view, minWidth);
    }

    public static void setViewMinHeight(View view, int minHeight) {
        if (view instanceof TextView) {
            ((TextView) view).setMinHeight(minHeight);
        } else if (view != null) {
            view.setMinimumHeight(minHeight);
        }
    }

    public static void setMarginTop(View view, int margin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginBottom(View view, int margin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.bottomMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Sets the padding where it differs; returns whether it did. */
    public static boolean setPaddingIfChanged(View view, int left, int top, int right, int bottom) {
        if (view == null || (view.getPaddingLeft() == left && view.getPaddingTop() == top
                && view.getPaddingRight() == right && view.getPaddingBottom() == bottom)) {
            return false;
        }
        view.setPadding(left, top, right, bottom);
        return true;
    }

    public static void setViewPadding(View view, Rect padding) {
        if (padding != null) {
            setPadding(view, padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    // ---- accessibility ----

    /** Whether talkback can land on the view: it is there and shown. */
    public static boolean isTalkbackEnabled(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setTalkbackEnabled(View view, boolean enabled) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setScreenReaderFocusable(enabled);
        }
    }

    public static CharSequence getTalkbackText(View view) {
        if (view == null) {
            return null;
        }
        if (view.getContentDescription() != null) {
            return view.getContentDescription();
        }
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }

    public static void setTalkbackText(View view, CharSequence text) {
        if (view != null) {
            view.setContentDescription(text);
        }
    }

    public static void setImportantForAccessibility(View view, int mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode);
        }
    }

    // ---- drawables ----

    public static boolean isVectorDrawable(Drawable drawable) {
        return drawable instanceof VectorDrawable;
    }

    public static boolean isAnimatedVectorDrawable(Drawable drawable) {
        return drawable instanceof AnimatedVectorDrawable;
    }

    /** An animated drawable the platform animates (Animatable). */
    public static boolean isCompatAnimatedDrawable(Drawable drawable) {
        return drawable instanceof Animatable;
    }

    /** Starts the drawable's animation; with postToView, on the view's next frame. */
    public static void startDrawableAnimation(View view, final Drawable drawable, boolean postToView) {
        if (!(drawable instanceof Animatable)) {
            return;
        }
        if (postToView && view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((Animatable) drawable).start();
                }
            });
        } else {
            ((Animatable) drawable).start();
        }
    }

    public static void stopDrawableAnimation(View view, Drawable drawable) {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    public static boolean isDrawableAnimationRunning(View view, Drawable drawable, boolean defaultValue) {
        return drawable instanceof Animatable ? ((Animatable) drawable).isRunning() : defaultValue;
    }

    // ---- contexts ----

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The accent colour of the context's theme. */
    private static final class ThemeAccent {
        static int of(Context context) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            try {
                return a.getColor(0, Color.BLUE);
            } finally {
                a.recycle();
            }
        }
    }
}
