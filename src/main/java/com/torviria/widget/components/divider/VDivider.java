/*
 * A thin line view whose background color follows a priority chain: a global theme drawable, then
 * a color set by the caller, then the default color tinted from the system palette, then any other
 * XML color. The constructor reads color, thickness and orientation from styled attributes and
 * applies the color once. checkFollowColor re-applies the color chain again on follow-color
 * changes, on every configuration change and whenever the view becomes visible. onMeasure turns
 * the stored thickness into one side of the measured size.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.widget.components.R;

/**
 * 描述：VDivider.
 */
public class VDivider extends View {
    private final Context mContext;
    private int mHeight;
    private int mColor;
    private int mOrientation;
    private int globalThemeDividerResId = 0;
    /**
     * Last seen Configuration.uiMode, compared in onConfigurationChanged so the theme color is
     * only re-read on a real mode change.
     */
    private int mCurrentUiMode;
    private boolean isApplyGlobalTheme = false;
    /**
     * Zero means no caller color; a caller color of 0 is therefore indistinguishable from none.
     */
    private int mCustomColor;
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private boolean followColor = true;
    private boolean isOS4 = false;

    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DebugLog.debug("vcomponents_5.0.0.7", "new instance");
        ReflectUtils.setNightMode(this, 0);
        mCurrentUiMode = getResources().getConfiguration().uiMode;
        mContext = context;
        isOS4 = RomVersionUtils.isOS4(RomVersionUtils.getRomVersion(context));
        // The default style and the fallback color and height below all switch on the same isOS4
        // check, so attributes absent from XML come from the matching ROM resources.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.VDivider, 0, isOS4 ? R.style.VDivider_Default : R.style.VDivider_Default_ROM15);
        mColor = t.getColor(R.styleable.VDivider_dividerColor, mContext.getResources().getColor(isOS4 ? R.color.torviria_divider_default_rom13_0 : R.color.torviria_divider_default_rom15_0));
        mHeight = t.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight, mContext.getResources().getDimensionPixelOffset(isOS4 ? R.dimen.torviria_divider_default_height_rom13_0 : R.dimen.torviria_divider_default_height_rom15_0));
        mOrientation = t.getInt(R.styleable.VDivider_android_orientation, HORIZONTAL);
        t.recycle();

        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        // Stays 0 when no global theme drawable is found, which sends checkFollowColor down the
        // color branches instead.
        globalThemeDividerResId = NightModeUtils.getGlobalIdentifier(mContext, globalThemeDividerResId, isApplyGlobalTheme, "vigour_linear_view_divider_light", "drawable", "vivo");
        checkFollowColor();
        VersionReporter.report(this, "5.0.0.7");
    }

    /**
     * 检测是否以系统颜色优先
     */
    private void checkFollowColor() {
        // A found theme drawable wins over everything, including a color set through
        // setDividerColor.
        if (globalThemeDividerResId != 0) {
            setBackground(ColorResUtils.getDrawable(getContext(), globalThemeDividerResId));

        } else {
            if (mCustomColor != 0) {
                setBackgroundColor(mCustomColor);
            } else {
                // The system palette is used only when mColor equals either default color resource;
                // any other color is painted as is.
                if (mColor == mContext.getResources().getColor(R.color.torviria_divider_default_rom13_0) || mColor == mContext.getResources().getColor(R.color.torviria_divider_default_rom15_0)) {
                    //如果是默认短线，不设置自定义颜色，才跟随系统色变化
                    ThemeIconUtils.applySystemColors(this.getContext(), followColor, new ThemeIconUtils.ThemeColorCallback() {
                        @Override
                        public void setViewDefaultColor() {
                            setBackgroundColor(mColor);
                        }

                        @Override
                        public void setSystemColorRom13AndLess(float colorGradients) {
                            setViewDefaultColor();
                        }

                        @Override
                        public void setSystemColorByDayModeRom14(int[] systemColorList) {
                            // Index 12 of the day palette and index 6 of the night palette are the
                            // entries this view paints with.
                            int color = systemColorList[12];
                            setBackgroundColor(color);
                        }

                        @Override
                        public void setSystemColorNightModeRom14(int[] systemColorList) {
                            int color = systemColorList[6];
                            setBackgroundColor(color);
                        }
                    });

                } else {
                    setBackgroundColor(mColor);
                }
            }
        }

    }

    /**
     * 是否跟随系统颜色
     *
     * @param enable true启用跟随系统色，false禁用
     */
    public void setFollowColor(boolean enable) {
        // The flag is only consulted in the default-color branch of checkFollowColor, so it has no
        // effect on custom or theme-drawable dividers.
        followColor = enable;
        checkFollowColor();
    }

    /**
     * Paints immediately without running checkFollowColor; later re-checks still reapply
     * mCustomColor unless a theme drawable is present.
     */
    public void setDividerColor(int color) {
        if (mCustomColor != color) {
            mCustomColor = color;
            setBackgroundColor(mCustomColor);
        }
    }

    public void setDividerHeight(int height) {
        if (mHeight != height) {
            mHeight = height;
            requestLayout();
        }
    }

    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Any orientation other than HORIZONTAL is treated as vertical. For example, a horizontal
        // divider with a width spec of 1080 and mHeight of 2 measures 1080 by 2, ignoring the
        // height spec.
        if (mOrientation == HORIZONTAL) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);

        } else {
            setMeasuredDimension(mHeight, MeasureSpec.getSize(heightMeasureSpec));

        }

    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mCurrentUiMode != newConfig.uiMode) {
            this.mCurrentUiMode = newConfig.uiMode;
            // Passing null attributes and no default style re-resolves the color from the context
            // theme alone, so the fallback resource applies unless the theme itself sets
            // dividerColor.
            TypedArray t = mContext.obtainStyledAttributes(null, R.styleable.VDivider, 0, 0);
            mColor = t.getColor(R.styleable.VDivider_dividerColor, mContext.getResources().getColor(isOS4 ? R.color.torviria_divider_default_rom13_0 : R.color.torviria_divider_default_rom15_0));
            t.recycle();

        }
        // Runs even when uiMode is unchanged, so other configuration changes also refresh the
        // palette color.
        checkFollowColor();


    }

    //解决外部通过setVisibility(VISIBLE)改变显示状态
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, so this also fires when a parent container becomes
        // visible.
        if (visibility == View.VISIBLE) {
            checkFollowColor();
        }
    }

}
