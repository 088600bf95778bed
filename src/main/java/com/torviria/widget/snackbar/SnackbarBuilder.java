/*
 * Configures and shows a styled snackbar built on VSnackbarInternal. The constructor only stores
 * its arguments, and in day mode it swaps in a ROM-mapped context that every later resource lookup
 * uses. build() creates the bar, finds its text and action views, loads the default colors and
 * corner size, and places the bar bottom-center. show() hands this builder to ThemeIconUtils as
 * its color callback, whose methods rewrite the colors and rebuild the background. It then picks
 * the corner radius, optional blur, text size and weight. build() must run first: until then
 * show() and the setters do nothing, and the callbacks expect the views to be set.
 */
package com.torviria.widget.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.VSnackbarContentLayoutInternal;
import com.google.android.material.snackbar.VSnackbarInternal;
import com.torviria.core.blur.BlurEffectCallback;
import com.torviria.core.blur.BlurOptions;
import com.torviria.core.blur.BlurResultListener;
import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.resmap.ResMapManager;

/**
 * The color and radius fields are set from resources in build() and later overwritten by the theme
 * callbacks and show(). Every background rebuild reads them as they are at that moment, so
 * whichever step ran last decides the result.
 */
public class SnackbarBuilder implements ThemeIconUtils.ThemeColorCallback {
    private Context context;
    private View anchorView;
    private String message;
    private int duration;
    VSnackbarInternal snackbar;
    private TextView messageView;
    private Button actionView;
    private boolean adaptToSystem = true; // 是否自动同步系统变色
    private boolean autoRadius = true; // 是否自动同步系统圆角
    private boolean customActionColor = true; // 是否同步按钮文字颜色
    private boolean blurEnabled = true; // 开启背景模糊效果
    private int messageColor; // 消息颜色
    private int actionColor; // 按钮颜色
    private int backgroundColor; // 背景颜色
    private int strokeColor; // 描边颜色
    /**
     * In pixels. It is set from a dimension resource in build() and replaced in show() by a
     * fillet-level size when autoRadius is on.
     */
    private float cornerRadius;


    public SnackbarBuilder(Context context, View anchorView, String message, int duration) {
        this.anchorView = anchorView;
        this.message = message;
        this.duration = duration;
        this.context = context;
        // 非夜间模式时按 ROM 版本映射资源
        if (!NightModeUtils.isNightMode(context)) {
            // In night mode the caller's context is kept as is. Otherwise every later color,
            // dimension and display lookup goes through the mapped context.
            this.context = ResMapManager.byRomVer(this.context);
        }
        DebugLog.log("vsnackbar_5.0.0.3");
    }

    public SnackbarBuilder build() {
        if (context != null) {
            snackbar = VSnackbarInternal.make(anchorView, message, duration);
        }
        // The action view may be absent, so each use of it below is guarded by a null check.
        messageView = snackbar.getView().findViewById(R.id.vsnackbar_text);
        actionView = snackbar.getView().findViewById(R.id.vsnackbar_action);

        // 初始化默认颜色
        messageColor = context.getResources().getColor(R.color.torviria_vsnackbar_text_color_rom13_5);
        actionColor = context.getResources().getColor(R.color.torviria_vsnackbar_action_text_color_rom13_5);
        backgroundColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_color_rom13_5);
        strokeColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_stroke_color_rom13_5);
        cornerRadius = context.getResources().getDimension(R.dimen.torviria_snackbar_background_corner_rom13_5);

        // These resource colors are only defaults. The callbacks and show() may replace them
        // before anything is drawn.
        VSnackbarContentLayoutInternal layout = (VSnackbarContentLayoutInternal) ((VSnackbarInternal.SnackbarLayout) snackbar.getView()).getChildAt(0);
        if (actionView != null) {
            actionView.setBackgroundColor(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                actionView.setForceDarkAllowed(false);
            }
        }

        // The parent is searched from the anchor, and each branch's layout-params cast relies on
        // the bar's view carrying that parent type's params. Both branches put the bar
        // bottom-center at wrap-content width. The bottom margin is 20dp on a secondary display
        // and the resource distance otherwise. If the search returns null, neither branch runs and
        // the bar keeps its existing params.
        if (findSnackbarParent(anchorView) instanceof CoordinatorLayout) {
            VSnackbarInternal.SnackbarLayout view = (VSnackbarInternal.SnackbarLayout) snackbar.getView();
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            layoutParams.gravity = android.view.Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = this.isOnSecondaryDisplay() ? ColorResUtils.dpToPx(20) : context.getResources().getDimensionPixelSize(R.dimen.torviria_snackbar_bottom_distance_rom13_5);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        } else if (findSnackbarParent(anchorView) instanceof FrameLayout) {
            View view = snackbar.getView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.gravity = android.view.Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = this.isOnSecondaryDisplay() ? ColorResUtils.dpToPx(20) : context.getResources().getDimensionPixelSize(R.dimen.torviria_snackbar_bottom_distance_rom13_5);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }
        // Fade is set after layout so the bar appears in place instead of sliding.
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);

        return this;
    }

    private Drawable createBackground(int backgroundColor, int strokeColor, int strokeWidth, float cornerRadius) {
        return new DoubleRoundRectDrawable(backgroundColor, strokeColor, strokeWidth, (int) cornerRadius);
    }

    /**
     * Walks up from the view through View parents only. A CoordinatorLayout is returned as soon as
     * it is met, and so is a FrameLayout with id android.R.id.content. Any other FrameLayout is
     * remembered, and a later one higher up replaces it. For anchor, FrameLayout A, LinearLayout,
     * FrameLayout B, then a non-View parent, the result is B. A null view, or a chain with neither
     * type, gives null.
     */
    private static ViewGroup findSnackbarParent(View view) {
        ViewGroup result = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    result = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return result;
    }

    public void show() {
        if (snackbar != null) {
            // If a color callback runs during this call, the background it builds still uses the
            // build-time radius. That background is replaced by the rebuild further down.
            ThemeIconUtils.applySystemColors(context, adaptToSystem,this);
            if (autoRadius) {
                // 按系统圆角等级选择圆角尺寸
                int filletLevel = ThemeIconUtils.getSystemFilletLevel();
                if (filletLevel == 0) {
                    cornerRadius = (float) ColorResUtils.dpToPx(6);
                } else if (filletLevel == 2) {
                    cornerRadius = (float) ColorResUtils.dpToPx(24);
                } else if (filletLevel == 3) {
                    cornerRadius = (float) ColorResUtils.dpToPx(34);
                } else {
                    cornerRadius = (float) ColorResUtils.dpToPx(17);
                }
            }
            // Rebuilt only after the radius is settled, with a 1dp ring in the stroke color around
            // the background color.
            Drawable background = createBackground(backgroundColor, strokeColor, ColorResUtils.dpToPx(1), cornerRadius);
            snackbar.getView().setBackground(background);
            if (blurEnabled) {
                // The blur callback gets the same radius as the drawable, so both use the same
                // corner size.
                BlurEffectCallback blurEffectCallback = new BlurEffectCallback(cornerRadius);
                BlurOptions blurOptions = new BlurOptions();
                blurOptions.setCallback(blurEffectCallback);
                // If the blur did not launch, the listener puts back the stroked drawable built
                // above. If it did launch, the background is cleared to transparent so the blur
                // shows through.
                BlurHelper.applyBlur(snackbar.getView(), 10, blurOptions, false, blurEnabled, NightModeUtils.isNightMode(context), false, new BlurResultListener() {
                    @Override
                    public void onBlurResult(boolean launchedSuccess) {
                        if (!launchedSuccess) {
                            snackbar.getView().setBackground(background);
                        } else {
                            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });
            }

            // On a secondary display both texts use 14dip. If fixed text size is also on, the 15sp
            // block below runs afterwards and wins.
            if (isOnSecondaryDisplay()) {
                if (actionView != null) {
                    actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                }
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            }

            if (ResultCallback.useFixedTextSize()) {
                if (actionView != null) {
                    actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                }
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            }

            // Medium weight applies only when the ROM version reported for this context is 13 or
            // higher.
            if (RomVersionUtils.getRomVersion(context) >= 13) {
                TextWeightUtils.setMediumTextWeight(messageView);
                if (actionView != null) {
                    TextWeightUtils.setMediumTextWeight(actionView);
                }
            }
            snackbar.show();
        }
    }

    /** Whether the built bar is on screen now (shown and not yet dismissed). */
    public boolean isShowing() {
        return snackbar != null && snackbar.isShown();
    }

    /**
     * Before build() the snackbar is null, so this and the other setters are silent no-ops. Each
     * returns this for chaining.
     */
    public SnackbarBuilder setText(CharSequence text) {
        if (snackbar != null) {
            snackbar.setText(text);
        }
        return this;
    }

    public SnackbarBuilder setAction(CharSequence text, View.OnClickListener listener) {
        if (snackbar != null) {
            snackbar.setAction(text, listener);
        }
        return this;
    }

    public SnackbarBuilder setWindowInsetEffect(boolean windowInsetEffect) {
        if (snackbar != null) {
            snackbar.setWindowInsetEffect(windowInsetEffect);
        }
        return this;
    }

    /**
     * Default color path. The message gets its resource color, and the background is rebuilt with
     * the current colors and radius.
     */
    @Override
    public void setViewDefaultColor() {
        messageView.setTextColor(messageColor);
        // 系统变色能力在非夜间模式下设置动作颜色
        if (!NightModeUtils.isNightMode(context)) {
            if (customActionColor) {
                actionColor = ThemeIconUtils.getColorOverrideForContext(context, "torviria.snackbar.actionview_textcolor", ThemeIconUtils.getThemeAccentColor(context));
            }
        }
        if (actionView != null) {
            actionView.setTextColor(actionColor);
        }
        Drawable background = createBackground(backgroundColor, strokeColor, ColorResUtils.dpToPx(1), cornerRadius);
        snackbar.getView().setBackground(background);
    }

    /**
     * Follows the default path, but it refreshes the action color whatever the night mode.
     */
    @Override
    public void setSystemColorRom13AndLess(float versionCode) {
        messageView.setTextColor(messageColor);
        if (customActionColor) {
            actionColor = ThemeIconUtils.getColorOverrideForContext(context, "torviria.snackbar.actionview_textcolor", ThemeIconUtils.getThemeAccentColor(context));
        }

        if (actionView != null) {
            actionView.setTextColor(actionColor);
        }
        Drawable background = createBackground(backgroundColor, strokeColor, ColorResUtils.dpToPx(1), cornerRadius);
        snackbar.getView().setBackground(background);

        // From version 13.0 on, a supported system primary color then replaces the action text
        // color set just above. This step is skipped when that color is -1 or system color is not
        // supported.
        if (versionCode >= 13.0f) {
            boolean isHasColor = ThemeIconUtils.isSystemColorSupported();
            int themeColor = ThemeIconUtils.getSystemPrimaryColor();
            if (isHasColor && themeColor != -1) {
                if (actionView != null) {
                    actionView.setTextColor(themeColor);
                }
            }
        }
    }

    /**
     * Reads index 5 as the background and index 2 as the action text color, so colors needs at
     * least six entries. The stroke and message colors stay as they were.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        backgroundColor = colors[5];
        Drawable background = createBackground(backgroundColor, strokeColor, ColorResUtils.dpToPx(1), cornerRadius);
        snackbar.getView().setBackground(background);
        if (actionView != null) {
            actionView.setTextColor(colors[2]);
        }

    }

    /**
     * Night counterpart that reads index 6 as the background and index 1 as the action text color,
     * so colors needs at least seven entries.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        backgroundColor = colors[6];
        Drawable background = createBackground(backgroundColor, strokeColor, ColorResUtils.dpToPx(1), cornerRadius);
        snackbar.getView().setBackground(background);
        if (actionView != null) {
            actionView.setTextColor(colors[1]);
        }
    }

    /**
     * 是否处于副屏
     */
    private boolean isOnSecondaryDisplay() {

        // The display is queried only on API 30 and up. Below that, or when getDisplay throws (the
        // exception is logged), display stays null and the answer is false.
        Display display = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = context.getDisplay();
            }
        } catch (Exception e) {
            DebugLog.log("mContext.getDisplay() == null, pkgName = " + context.getPackageName());
        }
        // 无 display 或非折叠屏时直接返回
        if (display == null || !ResultCallback.isFoldDevice()) {
            return false;
        }
        // Only a fold device whose current display id is 1 counts as the secondary screen.
        return (display.getDisplayId() == 1);
    }
}
