/*
 * Static helpers for the fast scrollbar. A shared TextView styler sizes, places, tints and formats
 * the popup label. Drawable builders make a mirrored bitmap, a plain rounded rectangle and an
 * inset layered thumb background, and there is dp-to-pixel rounding, gated logging and a by-name
 * class check that needs no compile-time dependency. The styler writes the two static fields on
 * every run, so the color and drawable they hold belong to the most recently styled view.
 * createPopupBackground combines createRoundedDrawable, dpToPx and isOnExternalDisplay, which
 * selects the wider inset.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Consumer;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.utils.ResultCallback;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;

public class FastScrollUtils {
    /**
     * Written only by the theme callbacks below and read right after to tint the background.
     * Before any callback has run it holds 0, which is a fully transparent color.
     */
    private static int popupBackgroundColor;
    /**
     * Replaced on each styler run, so it refers to the background of the last view styled, not of
     * every view.
     */
    private static Drawable popupBackground;
    /**
     * Needs the view to already carry FrameLayout.LayoutParams, because they are cast and edited
     * in place; other params throw ClassCastException and null params throw at the gravity
     * assignment.
     */
    public static Consumer<TextView> popupViewStyler = new Consumer<TextView>() {
        @Override // androidx.core.util.Consumer
        public void accept(TextView popupView) {
            final Resources resources = popupView.getResources();
            // getDimensionPixelSize rounds and keeps a nonzero size at least one pixel, while the
            // height uses getDimensionPixelOffset, which truncates.
            int popupWidth = resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_minwidth_size);
            int popupHeight = resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_minheight_size);
            popupView.setMinimumWidth(popupWidth);
            popupView.setMinimumHeight(popupHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupView.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.setMarginEnd(resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_margin_end));
            popupView.setLayoutParams(params);
            // Exactly which callback method ThemeIconUtils invokes decides popupBackgroundColor;
            // each branch overwrites the field rather than merging with an earlier value.
            ThemeIconUtils.applySystemColors(popupView.getContext(), true, new ThemeIconUtils.ThemeColorCallback() {
                @Override // com.torviria.core.shape.ThemeIconUtils.ThemeColorCallback
                public void setViewDefaultColor() {
                    FastScrollUtils.popupBackgroundColor = ThemeIconUtils.getColorOverrideForContext(popupView.getContext(), "torviria.scrollbar.popupview.background_color", resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                }

                @Override // com.torviria.core.shape.ThemeIconUtils.ThemeColorCallback
                public void setSystemColorRom13AndLess(float themeSystemColorMainVersion) {
                    FastScrollUtils.popupBackgroundColor = ThemeIconUtils.getColorOverrideForContext(popupView.getContext(), "torviria.scrollbar.popupview.background_color", resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                    // The themed override is always stored first; from main version 13.0 up, a
                    // supported system primary color replaces it, except that a value of -1 is
                    // never applied.
                    if (themeSystemColorMainVersion >= 13.0f) {
                        boolean systemColorSupported = ThemeIconUtils.isSystemColorSupported();
                        int systemColor = ThemeIconUtils.getSystemPrimaryColor();
                        if (systemColorSupported && systemColor != -1) {
                            FastScrollUtils.popupBackgroundColor = systemColor;
                        }
                    }
                }

                @Override // com.torviria.core.shape.ThemeIconUtils.ThemeColorCallback
                public void setSystemColorByDayModeRom14(int[] colorPalettesArray) {
                    // Day and night modes take different fixed slots of the palette array, so the
                    // array must have at least three entries here and two at the night branch.
                    FastScrollUtils.popupBackgroundColor = colorPalettesArray[2];
                }

                @Override // com.torviria.core.shape.ThemeIconUtils.ThemeColorCallback
                public void setSystemColorNightModeRom14(int[] colorPalettesArray) {
                    FastScrollUtils.popupBackgroundColor = colorPalettesArray[1];
                }
            });
            // Wrapping lets the tint list apply through DrawableCompat on every API level; the
            // tint uses whatever color the callback stored, or the value left from an earlier run.
            popupBackground = DrawableCompat.wrap(resources.getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0));
            DrawableCompat.setTintList(popupBackground, ColorStateList.valueOf(FastScrollUtils.popupBackgroundColor));
            popupView.setBackground(popupBackground);
            // Combined with single-line mode, a title too long for the popup loses characters from
            // its middle and keeps both ends.
            popupView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            popupView.setGravity(Gravity.CENTER);
            popupView.setIncludeFontPadding(false);
            popupView.setSingleLine(true);
            popupView.setTextColor(resources.getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5));
            // The unit is pixels, since the dimension is already in pixels.
            popupView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size));
            TextWeightUtils.setBoldTextWeight(popupView);
        }
    };

    private FastScrollUtils() {
    }

    /**
     * Each channel is tested separately, so for example 0x202020 against 0x30 gives true while
     * 0x202080 gives false because blue 0x80 exceeds it; alpha is ignored.
     */
    public static boolean isChannelsAtMost(int color, int value) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return g <= value & b <= value & r <= value;
    }

    /**
     * Returns a new horizontally flipped copy at the same pixel size; null input gives null.
     */
    public static BitmapDrawable mirrorDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable must be a BitmapDrawable or this cast throws ClassCastException.
        Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
        Canvas canvas = new Canvas();
        Bitmap mirroredBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mirroredBitmap);
        Matrix matrix = new Matrix();
        // Scaling x by -1 maps column x to -x, and the translate shifts it back into range, so
        // with width 100 column 0 lands at 100 and column 99 at 1.
        matrix.postScale(-1.0f, 1.0f);
        matrix.postTranslate(originalBitmap.getWidth(), 0.0f);
        canvas.drawBitmap(originalBitmap, matrix, null);
        return new BitmapDrawable(mirroredBitmap);
    }

    /**
     * Shape 0 is GradientDrawable's rectangle constant, so the corner radius rounds a rectangle; a
     * size of -1 leaves that dimension with no intrinsic size.
     */
    public static GradientDrawable createRoundedDrawable(int width, int height, int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setShape(0);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    public static LayerDrawable createPopupBackground(Context context, int gravity, int color) {
        // The single layer is 2dp wide with a 10dp corner radius and no intrinsic height, so its
        // height follows whatever bounds the drawable is given.
        Drawable[] drawables = {createRoundedDrawable(dpToPx(context, 2), -1, color, dpToPx(context, 10))};
        LayerDrawable bg = new LayerDrawable(drawables);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Gravity 1 insets the start edge and any other value the end edge; the inset is 3dp
            // when isOnExternalDisplay holds, otherwise 2dp. Below API 23 no inset is set.
            if (gravity == 1) {
                bg.setLayerInsetStart(0, isOnExternalDisplay(context) ? dpToPx(context, 3) : dpToPx(context, 2));
            } else {
                bg.setLayerInsetEnd(0, isOnExternalDisplay(context) ? dpToPx(context, 3) : dpToPx(context, 2));
            }
        }
        return bg;
    }

    /**
     * Rounds half up: 2dp at density 2.75 gives 5.5 + 0.5 = 6 pixels, and 3dp at density 1.5 gives
     * 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Skips the DebugLog call entirely while DebugLog.enabled is false.
     */
    public static void logDebug(String TAG, String msg) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, msg);
        }
    }

    /**
     * True only when the display is known, ResultCallback.isSupported() holds and the display id
     * equals 1.
     */
    private static boolean isOnExternalDisplay(Context context) {
        Display display = null;
        try {
            // Below API 30 the display stays null, so the result is always false there; an
            // exception from getDisplay is logged and also leaves it null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = context.getDisplay();
            }
        } catch (Exception e) {
            DebugLog.log("mContext.getDisplay() == null, pkgName = " + context.getPackageName());
        }
        return display != null && ResultCallback.isSupported() && display.getDisplayId() == 1;
    }

    /**
     * Loads the class by name so callers need not link against it; a class absent at runtime
     * yields false rather than an error, and a null view is never an instance.
     */
    public static boolean isInstanceOfClass(View view, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz.isInstance(view)) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
