/*
 * A LinearLayout that serves as a sheet's rounded background, with a minimum height of 150 dp. It
 * picks a pixel corner radius from dimen resources and the system fillet level, fills its
 * background with a fixed or theme color, or hands itself to BlurHelper for a blurred background.
 * The constructor captures the responsive state and night-mode flag. onConfigurationChanged
 * refreshes the state and radius. After setWindowImmersive, each measure pass adds bottom padding
 * equal to the navigation bar height when the visible frame reaches over that bar.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.NavigationBarUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ScreenUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.core.blur.BlurEffectCallback;
import com.torviria.core.blur.BlurOptions;
import com.torviria.core.blur.BlurResultListener;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.ResponsiveUtils;

public class VCustomRoundRectLayout extends LinearLayout implements ThemeIconUtils.ThemeColorCallback {

    /**
     * Pixel radius chosen by refreshFillet; getSystemRadius returns it and both setBlur overloads
     * pass it to BlurEffectCallback.
     */
    private int mCornerRadius;
    private ResponsiveState mResponsiveState;
    /**
     * refreshFillet first runs in the constructor, before this setter can be called, so a change
     * made through setFollowSystemRadius applies only at the next configuration change.
     */
    private boolean followSystemRadius = true;
    /**
     * Gates refreshColor; when false, refreshColor does nothing, even after a failed blur.
     */
    private boolean followSystemColor = true;
    /**
     * Converted from dp once, when the field is initialized, and applied by the constructor
     * through setMinimumHeight.
     */
    private int minHeight = DensityUtils.dpToPx(150);

    private boolean mBlurEnable = true;
    /**
     * Read from night mode only in the constructor and passed to every applyBlur call; a
     * configuration change does not update it.
     */
    private boolean mApplyGlobalTheme = false;
    /**
     * One-way flag: setWindowImmersive sets it and nothing clears it.
     */
    private boolean mIsWindowImmersive = false;
    private static final String TAG = "VCustomRoundRectLayout";

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The responsive state must be set before any measure pass, because getMergePaddingBottom
        // reads its screenLevel and folded fields.
        mResponsiveState = ResponsiveUtils.getResponsiveState(context);
        mApplyGlobalTheme = NightModeUtils.isNightModeEnabled(context);
        refreshFillet();
        setMinimumHeight(minHeight);
        VersionReporter.register(this, "5.0.0.5");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure and replaces the start, top and end padding with 0, so
        // padding set elsewhere on those sides does not survive while immersive.
        if (mIsWindowImmersive) {
            setPaddingRelative(0, 0, 0, getMergePaddingBottom());
        }
    }

    /**
     * Returns the navigation bar height only when the width level is 1, the device is not folded
     * and the visible frame extends past the bar's top edge; otherwise it returns 0. For example,
     * with screen height 2400 and bar height 100, r.bottom 2400 exceeds 2300 and gives 100, while
     * r.bottom 2300 gives 0.
     */
    private int getMergePaddingBottom() {
        int widthLevel = ResponsiveUtils.getWidthLevel(mResponsiveState.screenLevel);
        if (widthLevel != 1) {
            return 0;
        }

        if (ResponsiveUtils.isFoldState(mResponsiveState.folded)) {
            return 0;
        }

        //获取导航栏的高度
        int navigationHeight = NavigationBarUtils.getNavigationBarHeight(getContext());
        Rect r = new Rect();
        getRootView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        // 可见区域未延伸到导航栏区域时无需补偿
        if (r.bottom <= screenHeight - navigationHeight) {
            return 0;
        }

        return navigationHeight;
    }

    /**
     * 是否跟随系统圆角
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
    }


    /**
     * 是否跟随系统颜色
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
    }

    /**
     * Returns the radius cached by the most recent refreshFillet, not a fresh system value.
     */
    public int getSystemRadius() {
        return mCornerRadius;
    }

    /**
     * All three ThemeColorCallback overrides below ignore their arguments and delegate here, so
     * the theme callbacks always produce this fixed layout color.
     */
    @Override
    public void setViewDefaultColor() {
        setBackgroundColor(getContext().getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
    }

    @Override
    public void setSystemColorRom13AndLess(float v) {
        setViewDefaultColor();
    }


    @Override
    public void setSystemColorByDayModeRom14(int[] ints) {
        setViewDefaultColor();
    }

    @Override
    public void setSystemColorNightModeRom14(int[] ints) {
        setViewDefaultColor();
    }

    /**
     * Uses neutral tone 800 through ThemeIconUtils.getColorFallback; setMyDynamicColor below uses
     * tone 10 the same way.
     */
    public void setMyDynamicColorNightMode() {
        setBackgroundColor(ThemeIconUtils.getColorFallback(getContext(), ThemeIconUtils.sNeutral1Prefix,
                ThemeIconUtils.sTone800));
    }

    public void setMyDynamicColor() {
        setBackgroundColor(ThemeIconUtils.getColorFallback(getContext(), ThemeIconUtils.sNeutral1Prefix,
                ThemeIconUtils.sTone10));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mResponsiveState = ResponsiveUtils.getResponsiveState(getContext());
        refreshFillet();
    }

    /**
     * Passes this layout as the ThemeColorCallback, so the overrides above set the resulting
     * color.
     */
    public void refreshColor() {
        if (followSystemColor) {
            ThemeIconUtils.applySystemColors(getContext(), followSystemColor, this);
        }
    }

    /**
     * Affects only later measure passes; it does not request a new layout itself.
     */
    public void setWindowImmersive() {
        mIsWindowImmersive = true;
    }

    /**
     * On the non-overseas path the radius defaults to the level-1 dimen. On ROM 14 or newer, with
     * followSystemRadius set, fillet levels 0, 2 and 3 switch to their matching dimen, and any
     * other level keeps level 1. For example, level 3 on ROM 14 gives the leve3 radius. On the
     * overseas path it is level 0, or level 1 from ROM 6.
     */
    private void refreshFillet() {
        int sheetCornerRadius;
        if (isOverseas()) {
            sheetCornerRadius = getResources()
                    .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
            if (RomVersionUtils.getRomVersion(getContext()) >= 6.0f) {
                sheetCornerRadius = getResources()
                        .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
            }
        } else {
            sheetCornerRadius = getResources()
                    .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
            if (followSystemRadius && RomVersionUtils.getRomVersion(getContext()) >= 14.0f) {
                int level = ThemeIconUtils.getSystemFilletLevel();
                switch (level) {
                    case 0:
                        sheetCornerRadius = getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                        break;
                    case 2:
                        sheetCornerRadius = getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                        break;
                    case 3:
                        sheetCornerRadius = getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                        break;
                }
            }
        }

        if (mCornerRadius != sheetCornerRadius) {
            mCornerRadius = sheetCornerRadius;
        }
    }

    /**
     * When showBlur is false, the background is cleared to transparent first, the callback gets a
     * 0 radius and no animation is set. If BlurHelper then reports failure, refreshColor restores
     * a theme color. When showBlur is true, the callback gets mCornerRadius twice followed by two
     * zeros and animation is enabled.
     */
    public void setBlur(boolean blurEnable, final boolean showBlur, boolean animated) {
        if (!showBlur) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        mBlurEnable = blurEnable;
        BlurEffectCallback callback = showBlur
                ? new BlurEffectCallback(mCornerRadius, mCornerRadius, 0f, 0f)
                : new BlurEffectCallback(0f);

        BlurOptions options = new BlurOptions();
        options.setCallback(callback);
        if (showBlur) {
            options.setAnimated(true);
        }

        BlurHelper.applyBlur(this, 4, options,
                showBlur, blurEnable, mApplyGlobalTheme, animated, false,
                new BlurResultListener() {
                    @Override
                    public void onBlurResult(boolean isSuccess) {
                        // A failed blur while showing blur leaves the current background
                        // unchanged; only the hide case falls back to a color.
                        if (!isSuccess && !showBlur) {
                            refreshColor();
                        }
                    }
                });
    }

    /**
     * Same flow as the three-argument overload, but it calls the eight-argument applyBlur, passing
     * a single false where that version passes animated followed by false.
     */
    public void setBlur(boolean blurEnable, final boolean showBlur) {
        mBlurEnable = blurEnable;
        if (!showBlur) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        BlurEffectCallback callback = showBlur
                ? new BlurEffectCallback(mCornerRadius, mCornerRadius, 0f, 0f)
                : new BlurEffectCallback(0f);

        BlurOptions options = new BlurOptions();
        options.setCallback(callback);
        if (showBlur) {
            options.setAnimated(true);
        }

        BlurHelper.applyBlur(this, 4, options,
                showBlur, blurEnable, mApplyGlobalTheme, false,
                new BlurResultListener() {
                    @Override
                    public void onBlurResult(boolean isSuccess) {
                        if (!isSuccess && !showBlur) {
                            refreshColor();
                        }
                    }
                });
    }

    /**
     * Always returns false, so refreshFillet always takes its non-overseas branch.
     */
    public static boolean isOverseas() {
        return false;
    }

}
