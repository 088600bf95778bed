/*
 * A toolbar edit button built on TextView that shows either a text label or one drawable, often an
 * animated loading indicator. It keeps that drawable itself, sizing it through its own scale
 * matrix and drawing it over the text in onDraw. The constructor first resolves loading colors,
 * attributes, image defaults and the default text color. After that, the ThemeColorCallback
 * methods and setButtonViewUIMode recolor the text, the view-mode backgrounds and named vector
 * paths of the drawable. setTextByAnim and setImageDrawableByAnim cross-fade between label and
 * drawable through a SwitchAnimationManager. Attach and visibility callbacks start and stop an
 * Animatable drawable.
 */
package com.torviria.widget.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.drawable.VToolbarInsetDrwable;

import com.torviria.core.shape.ArrayUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.SvgColorUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;

import java.util.HashMap;

public class VEditLayoutButton extends TextView implements ThemeIconUtils.ThemeColorCallback {
    private static final String TAG = "VEditLayoutButton";
    private final Context mContext;

    //文本部分
    private int defaultTextColorViewModeBgSolid_ResId;
    /**
     * Backgrounds for mode 3 (solid) and mode 2 (stroke), created on first use in
     * setButtonViewUIMode and reused afterwards; each stays null until its mode is first chosen,
     * and the color methods tint both fields as they are.
     */
    private VToolbarInsetDrwable menuItemViewModeBg_solid, menuItemViewModeBg_stroke;
    private float mRomversion;
    /**
     * textColorOrigin is a snapshot of the text colors, refreshed by the setTextColor overrides,
     * that the fade code scales and restores; mDefaultTextColorViewModeBgNo_value is the default
     * text color for modes 1 and 2; defaultViewModeBgColor_value is the background tint, resolved
     * lazily on the first mode change.
     */
    private ColorStateList textColorOrigin, mDefaultTextColorViewModeBgNo_value, defaultViewModeBgColor_value;

    //图片部分
    private Drawable mDrawable = null;
    /**
     * Size given to the drawable's bounds, taken from getDrawableIntrinsicWidthHeight; set to -1
     * when no drawable is installed.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;
    /**
     * Current loading colors paired with their defaults; the system-color callbacks overwrite the
     * current ones and setViewDefaultColor copies the defaults back.
     */
    private int mLoadingCircleColor, mDefaultLoadingCircleColor;
    private int mLoadingPointColor, mDefaultLoadingPointColor;
    /**
     * Optional size overrides; any value above 0 replaces the drawable's intrinsic size on that
     * axis.
     */
    private int imageDrawableWidth = 0;
    private int imageDrawableHeight = 0;
    //targetSdkVersion 低于 N 时进行 drawable visibility 兼容
    private boolean sCompatDrawableVisibilityDispatch = false;

    /**
     * False until the first setFrame, so configureBounds waits until getWidth and getHeight
     * describe a real frame.
     */
    private boolean mHaveFrame = false;
    /**
     * Null means the drawable is drawn untransformed; otherwise it refers to mMatrix, which
     * configureBounds rewrites.
     */
    private Matrix mDrawMatrix = null;
    /**
     * Reused by the FIT_* branch of configureBounds so layout passes do not allocate rectangles.
     */
    private final RectF mTempSrc = new RectF();
    private final RectF mTempDst = new RectF();
    private final int mAlpha = 255;
    private final boolean mHasAlpha = false;
    private final int mViewAlphaScale = 256;
    private final ColorFilter mColorFilter = null;
    private final boolean mHasColorFilter = false;
    /**
     * Tint state recorded by setImageDrawableTint; once the flags are set, applyImageTint
     * reapplies the same tint to every drawable installed later.
     */
    private boolean mHasDrawableTint = false, mHasDrawableBlendMode = false;
    private ColorStateList mDrawableTintList = null;
    private PorterDuff.Mode mDrawableBlendMode = null;
    /**
     * Final and null, so onCreateDrawableState always defers to the superclass.
     */
    private final int[] mState = null;
    private final boolean mMergeState = false;
    /**
     * Alpha the drawable had before setImageDrawableByAnim set it to 0; it is the full-scale value
     * in setDrawableAlpha and is restored when the drawable is removed.
     */
    private int drawableAlphaOrigin = 255;

    /**
     * Gates the theme-color paths: setDefaultTextColor and setTextColorByFollowSystemColor return
     * at once when false. setButtonAppearance clears it and setButtonTextColor sets it.
     */
    private boolean isButtonColorFollowSystemColor = ThemeIconUtils.isColorEnabled();//是否按照常用色来设置默认颜色
    /**
     * Cleared by setButtonBackground, after which setButtonViewUIMode no longer replaces the
     * background.
     */
    private boolean isButtonBackgroundDefault = true;
    /**
     * onConfigurationChanged compares against this so it reacts only when the night bit actually
     * flips.
     */
    private int mCurrentUiMode_dayNight;//在Configuration.UI_MODE_NIGHT_NO、Configuration.UI_MODE_NIGHT_YES中二选一
    private boolean isApplyGlobalTheme = false;
    /**
     * Owning toolbar; it supplies the rom version, material mode, responsive state, global-theme
     * flag and night-mode policy.
     */
    private final VToolbar mVToolbar;
    /**
     * The start padding is stored as both left and right, with top and bottom 0; drawable
     * placement and view-mode backgrounds use it in place of the live horizontal padding.
     */
    private final Rect originPaddingRect = new Rect();//原始状态下的padding
    /**
     * Negative left and top, positive right and bottom. For example, start/end 8, top 4 and bottom
     * 4 give (-8, -4, 8, 4); the rect is passed to the background factory.
     */
    private final Rect viewModeBG_layerInset = new Rect();//视图模式背景的inset
    private final Rect toSetPaddingTemp = new Rect();

    /**
     * The toolbar's global-theme flag and rom version are stored before the init calls because
     * initLoading and initTextView branch on them. The night bit is recorded here as the baseline
     * for onConfigurationChanged.
     */
    public VEditLayoutButton(Context context, AttributeSet attrs, int defStyle, int viewResId, VToolbar viewGroup) {
        super(context, attrs, defStyle, viewResId);
        this.mContext = context;
        isApplyGlobalTheme = viewGroup.isApplyGlobalTheme();
        mVToolbar = viewGroup;
        mRomversion = mVToolbar.getRomVersion();
        mCurrentUiMode_dayNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initLoading();
        initAttr(attrs);
        initImageView();
        initTextView();
        com.torviria.core.shape.VersionReporter.report(this, "5.0.0.10");
    }

    /**
     * Resolves two color ids from the style helper, index 0 for the circle and 1 for the point.
     * Under the global theme the resource colors are used directly; otherwise a context override
     * keyed by property name may replace them, with the resource color as fallback. Current and
     * default colors are assigned together so setViewDefaultColor can restore them.
     */
    private void initLoading() {
        int[] loadingIDs = ToolbarStyleUtils.getLoadingColorIds(mContext, mVToolbar.getRomVersion(), mVToolbar.getMaterialUIMode());
        int loadingCircleListenColor = com.torviria.core.shape.NightModeUtils.getGlobalIdentifier(mContext, loadingIDs[0], isApplyGlobalTheme, "torviria_progressbar_circle_color_rom14_0", "color", mContext.getPackageName());
        int loadingPointListenColor = com.torviria.core.shape.NightModeUtils.getGlobalIdentifier(mContext, loadingIDs[1], isApplyGlobalTheme, "torviria_progressbar_circle_color_rom14_0", "color", mContext.getPackageName());
        if (isApplyGlobalTheme) {
            mLoadingCircleColor = mDefaultLoadingCircleColor = ColorResUtils.getColor(mContext, loadingCircleListenColor);
            mLoadingPointColor = mDefaultLoadingPointColor = ColorResUtils.getColor(mContext, loadingPointListenColor);
        } else {
            mLoadingCircleColor = mDefaultLoadingCircleColor = ThemeIconUtils.getColorOverrideForContext(mContext, "torviria.progressbar.loading_circle_color", ColorResUtils.getColor(mContext, loadingCircleListenColor));
            mLoadingPointColor = mDefaultLoadingPointColor = ThemeIconUtils.getColorOverrideForContext(mContext, "torviria.progressbar.loading_point_color", ColorResUtils.getColor(mContext, loadingPointListenColor));
        }
    }

    /**
     * Resolves the default text color. Only under the global theme is a named global color looked
     * up. A result of 0, or no global theme at all, falls back to the context override or the
     * theme accent color.
     */
    private void initTextView() {
        int originColorResId;
        //根据主题状态获取文本颜色
        if (isApplyGlobalTheme) {
            originColorResId = ColorResUtils.getColor(mContext, com.torviria.core.shape.NightModeUtils.getGlobalColorIdentifier(mContext, -1, true, "title_btn_text_defualt_normal_light"));
        } else {
            originColorResId = 0;
        }
        // A resolved color of 0 (fully transparent) counts as missing and also triggers the
        // fallback.
        if (originColorResId == 0) {
            originColorResId = ThemeIconUtils.getColorOverrideForContext(mContext, "torviria.toolbar.edit_button_text_color", ThemeIconUtils.getThemeAccentColor(mContext));
        }
        mDefaultTextColorViewModeBgNo_value = ColorTintUtils.toColorStateList(originColorResId);
        ColorTintUtils.setTextColor(this, mDefaultTextColorViewModeBgNo_value);

        setGravity(Gravity.CENTER);
        TextWeightUtils.setHeavyTextWeight(this);
        ColorTintUtils.setDefaultTextStyle(this);
    }

    /**
     * Reads attributes through the vToolBarEditButtonStyle default attribute. The start padding
     * comes from the dimension resource referenced by android:paddingStart, or from the default
     * dimen. It is then stored as both left and right padding.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VEditLayoutButton, R.attr.vToolBarEditButtonStyle, 0);
        defaultTextColorViewModeBgSolid_ResId = a.getResourceId(R.styleable.VEditLayoutButton_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        int originStartPadding = ColorResUtils.getDimensionPixelSize(mContext, a.getResourceId(R.styleable.VEditLayoutButton_android_paddingStart, R.dimen.torviria_vtoolbar_edit_start_padding_rom13_5));
        originPaddingRect.set(originStartPadding, 0, originStartPadding, 0);

        int viewMode_startEndPadding = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int viewMode_topPadding = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int viewMode_bottomPadding = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        viewModeBG_layerInset.set(-viewMode_startEndPadding, -viewMode_topPadding, viewMode_startEndPadding, viewMode_bottomPadding);

        // The TypedArray is recycled once every value has been copied into fields.
        a.recycle();
    }

    private int mCurEditButtonViewMode = 1;//1，文本模式；2，线框模式；3，填充模式

    /**
     * Returns early when the mode is unchanged, so a call with the initial mode 1 does nothing.
     * Modes 2 and 3 install their cached inset backgrounds. Any other value leaves bg null, which
     * clears the background while the default background is in use. The horizontal padding is then
     * recomputed from whatever background is now set, and theme colors are reapplied so the text
     * matches the mode.
     */
    public void setButtonViewUIMode(int viewMode) {
        if (mCurEditButtonViewMode == viewMode) {
            return;
        }
        mCurEditButtonViewMode = viewMode;
        if (defaultViewModeBgColor_value == null)
            defaultViewModeBgColor_value = ColorTintUtils.toColorStateList(ToolbarColorResolver.getViewModeBgColor(mContext, isApplyGlobalTheme));

        VToolbarInsetDrwable bg = null;
        if (mCurEditButtonViewMode == 2) {
            if (menuItemViewModeBg_stroke == null) {
                menuItemViewModeBg_stroke = ToolbarStyleUtils.createViewModeBackground(mContext, mRomversion, isApplyGlobalTheme, mVToolbar.getResponsiveState(), mCurEditButtonViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
                // Hands the origin padding to the new background; getFinalPadding later reads
                // padding back from that background.
                menuItemViewModeBg_stroke.setViewGropOriginPadding(originPaddingRect);
            }
            bg = menuItemViewModeBg_stroke;
        } else if (mCurEditButtonViewMode == 3) {
            if (menuItemViewModeBg_solid == null) {
                menuItemViewModeBg_solid = ToolbarStyleUtils.createViewModeBackground(mContext, mRomversion, isApplyGlobalTheme, mVToolbar.getResponsiveState(), mCurEditButtonViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
                menuItemViewModeBg_solid.setViewGropOriginPadding(originPaddingRect);
            }
            bg = menuItemViewModeBg_solid;
        }

        if (isButtonBackgroundDefault) {
            ColorTintUtils.setBackground(this, bg);
        }

        Rect tempPadding = getFinalPadding();
        // Top and bottom padding are forced to 0 whatever the background reports.
        ColorTintUtils.setPadding(VEditLayoutButton.this, tempPadding.left, 0, tempPadding.right, 0);
        ToolbarStyleUtils.applyThemeColor(mContext, mVToolbar, VEditLayoutButton.this);
    }

    /**
     * Twice the start padding, taken from the origin rect and never from the current background.
     */
    public int getViewPaddingLeftRight() {
        return originPaddingRect.left + originPaddingRect.right;
    }

    /**
     * Returns a fresh rect on each call. With an inset-drawable background, that drawable writes
     * its padding into the copy; with a custom or missing background the origin padding is
     * returned unchanged.
     */
    public Rect getFinalPadding() {
        Rect toOut = new Rect(originPaddingRect);
        Drawable bg = getBackground();
        if (!(bg instanceof VToolbarInsetDrwable)) {
            return toOut;
        }
        bg.getPadding(toOut);
        return toOut;
    }

    public int getCurEditButtonViewMode() {
        return mCurEditButtonViewMode;
    }

    private Matrix mMatrix;
    private ScaleType mScaleType;

    private void initImageView() {
        mMatrix = new Matrix();
        mScaleType = ScaleType.FIT_CENTER;
        // Compat flag: for apps targeting below N, drawable visibility follows getVisibility alone
        // and attach/visibility changes are not pushed to the drawable.
        sCompatDrawableVisibilityDispatch = (getContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
    }

    /**
     * Restores default text and background tint through setDefaultTextColor, which may return
     * early. The loading colors are reset and reapplied to the drawable in any case.
     */
    @Override
    public void setViewDefaultColor() {
        setDefaultTextColor();
        mLoadingCircleColor = mDefaultLoadingCircleColor;
        mLoadingPointColor = mDefaultLoadingPointColor;
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Text and background follow the system primary color, while the loading colors go back to
     * their defaults.
     */
    @Override
    public void setSystemColorRom13AndLess(float version) {
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(ThemeIconUtils.getSystemPrimaryColor()));
        mLoadingCircleColor = mDefaultLoadingCircleColor;
        mLoadingPointColor = mDefaultLoadingPointColor;
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Day mode reads index 2 for the text and point color and index 0 for the circle; an index
     * missing from the array yields -1.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] dayModeColorRom14) {
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(ArrayUtils.getOrDefault(dayModeColorRom14, 2, -1)));
        mLoadingCircleColor = ArrayUtils.getOrDefault(dayModeColorRom14, 0, -1);
        mLoadingPointColor = ArrayUtils.getOrDefault(dayModeColorRom14, 2, -1);
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Night mode reads index 1 for the text and point color and index 3 for the circle, with -1
     * for missing indexes.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] nightModeColorRom14) {
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(ArrayUtils.getOrDefault(nightModeColorRom14, 1, -1)));
        mLoadingCircleColor = ArrayUtils.getOrDefault(nightModeColorRom14, 3, -1);
        mLoadingPointColor = ArrayUtils.getOrDefault(nightModeColorRom14, 1, -1);
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Only the text and backgrounds change here; the loading colors are left as they are.
     */
    public void setMyDynamicColor() {
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sAccent1Prefix, ThemeIconUtils.sTone600)));
    }

    public void setMyDynamicColorNightMode() {
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sAccent1Prefix, ThemeIconUtils.sTone600)));
    }

    /**
     * Mode 3 reads the solid-background text color resource. Modes 1, 2 and any other value use
     * the stored default. Both backgrounds are then tinted with defaultViewModeBgColor_value,
     * which stays null until the first setButtonViewUIMode call.
     */
    private void setDefaultTextColor() {
        if (!isButtonColorFollowSystemColor) {
            return;
        }
        ColorStateList colorStateList = mDefaultTextColorViewModeBgNo_value;
        if (mCurEditButtonViewMode == 1) {
            colorStateList = mDefaultTextColorViewModeBgNo_value;
        } else if (mCurEditButtonViewMode == 2) {
            colorStateList = mDefaultTextColorViewModeBgNo_value;
        } else if (mCurEditButtonViewMode == 3) {
            colorStateList = ColorTintUtils.getColorStateList(mContext, defaultTextColorViewModeBgSolid_ResId);
        }
        ColorTintUtils.setTextColor(this, colorStateList);

        //跟主题色走
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, defaultViewModeBgColor_value);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, defaultViewModeBgColor_value);
    }

    /**
     * Modes 1 and 2 take colorSys as the text color, mode 3 keeps its solid-background text color,
     * and any other mode leaves the text color alone. Both cached backgrounds are tinted with
     * colorSys in every mode.
     */
    public void setTextColorByFollowSystemColor(ColorStateList colorSys) {
        if (!isButtonColorFollowSystemColor) {
            return;
        }
        if (mCurEditButtonViewMode == 1) {
            ColorTintUtils.setTextColor(this, colorSys);

        } else if (mCurEditButtonViewMode == 2) {
            ColorTintUtils.setTextColor(this, colorSys);

        } else if (mCurEditButtonViewMode == 3) {
            ColorTintUtils.setTextColor(this, ColorTintUtils.getColorStateList(mContext, defaultTextColorViewModeBgSolid_ResId));
        }

        //跟主题色走
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, colorSys);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, colorSys);
    }

    /**
     * Acts only when the toolbar opts into following configuration changes and the night bit
     * differs from the recorded one. The default text color is re-resolved only while following
     * the system color, and always through the override/accent path.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int uiNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mVToolbar.isNightModeFollowwConfigurationChange() && mCurrentUiMode_dayNight != uiNightMode) {
            mCurrentUiMode_dayNight = uiNightMode;
            if (isButtonColorFollowSystemColor) {
                int originColorResId = ThemeIconUtils.getColorOverrideForContext(mContext, "torviria.toolbar.edit_button_text_color", ThemeIconUtils.getThemeAccentColor(mContext));
                mDefaultTextColorViewModeBgNo_value = ColorTintUtils.toColorStateList(originColorResId);
            }
            ToolbarStyleUtils.applyThemeColor(mContext, mVToolbar, VEditLayoutButton.this);
        }
    }

    /**
     * setTextColor runs first, so the overrides refresh textColorOrigin. The list becomes the new
     * default only when following the system color; otherwise the old default is kept.
     */
    public void setButtonTextColor(ColorStateList listcolor, boolean isButtonColorFollowSystemColor) {
        setTextColor(listcolor);
        this.isButtonColorFollowSystemColor = isButtonColorFollowSystemColor;
        this.mDefaultTextColorViewModeBgNo_value = !isButtonColorFollowSystemColor ? mDefaultTextColorViewModeBgNo_value : listcolor;
    }

    /**
     * Following is disabled before the appearance is applied, so later theme callbacks do not
     * overwrite the appearance's text color.
     */
    public void setButtonAppearance(int resid) {
        isButtonColorFollowSystemColor = false;
        setTextAppearance(mContext, resid);
    }

    /**
     * View-mode backgrounds stop being installed from now on; the padding in later mode changes
     * still comes from getFinalPadding.
     */
    public void setButtonBackground(int normal_resid) {
        this.isButtonBackgroundDefault = false;
        setBackgroundResource(normal_resid);
    }

    //————————————————图片-----------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn by the superclass first, then the drawable on top. A zero width or
        // height skips drawing, and an untransformed, unpadded drawable is drawn in place.
        // Otherwise the canvas shifts by the origin start padding and the live top padding,
        // applies the matrix, and is restored to its saved count.
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }

        if (mDrawableWidth == 0 || mDrawableHeight == 0) {
            return;     // nothing to draw (empty bounds)
        }

        if (mDrawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            mDrawable.draw(canvas);
        } else {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(originPaddingRect.left, getPaddingTop());
            if (mDrawMatrix != null) {
                canvas.concat(mDrawMatrix);
            }
            mDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Each new frame marks the size as known and recomputes the drawable's bounds and matrix.
        boolean changed = super.setFrame(l, t, r, b);
        mHaveFrame = true;
        configureBounds();
        return changed;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Reports overlapping rendering only when a background exists and has a current drawable.
        return ((getBackground() != null) && (getBackground().getCurrent() != null));
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mDrawable != null) mDrawable.jumpToCurrentState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mState == null) {
            return super.onCreateDrawableState(extraSpace);
        }
        return mState;
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (mDrawable != null) {
            // The drawable's layout direction is set through ReflectUtils reflection.
            ReflectUtils.invokeMethod(mDrawable, "setLayoutDirection", new Class[]{int.class}, new Object[]{layoutDirection});
        }
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = mDrawable;
        // The view invalidates only when setState reports that the drawable's appearance changed.
        if (drawable != null && drawable.isStateful()
                && drawable.setState(getDrawableState())) {
            invalidateDrawable(drawable);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mDrawable != null) {
            mDrawable.setHotspot(x, y);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see this view as a Button.
        return Button.class.getName();
    }

    /**
     * isAttach and curVisiability feed checkRealVisiable. curVisiability holds whichever
     * visibility was reported last, by the view or by its window. isViewRealVisiable is the last
     * result passed on.
     */
    private boolean isAttach = false;
    private int curVisiability = View.GONE;
    private boolean isViewRealVisiable = false;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        curVisiability = visibility;
        checkRealVisiable();

        // Guards against calls that arrive before the constructor assigns mVToolbar, when the
        // final field is still null.
        if (mVToolbar != null) {
            ToolbarStyleUtils.applyThemeColor(mContext, mVToolbar, VEditLayoutButton.this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This writes the same field as the view's own visibility callbacks, so the latest
        // callback decides.
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Re-evaluates without touching curVisiability.
        checkRealVisiable();
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int v) {
        super.setVisibility(v);
        curVisiability = v;
        checkRealVisiable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
        checkRealVisiable();

        // Picks view mode 5 when the helper reports mode 6 enabled, else 6, and applies it on
        // every attach.
        boolean isMonetMode = com.torviria.core.shape.ViewModeHelper.isViewModeEnabled(mContext, 6);
        int viewMode = isMonetMode ? 5 : 6;
        com.torviria.core.shape.ViewModeHelper.applyViewMode(mContext, this, viewMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        checkRealVisiable();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims mDrawable as this view's own so its invalidation and scheduling callbacks are
        // accepted.
        return mDrawable == who || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Other drawables, such as the background, go to the superclass.
        if (dr != mDrawable) {
            super.invalidateDrawable(dr);
            return;
        }

        if (dr != null) {
            // An animated drawable can change its intrinsic size; bounds are recomputed only when
            // the size actually differs, and the whole view is then invalidated.
            int[] wh = getDrawableIntrinsicWidthHeight(dr);
            int w = wh[0];
            int h = wh[1];
            if (w != mDrawableWidth || h != mDrawableHeight) {
                mDrawableWidth = w;
                mDrawableHeight = h;
                configureBounds();
            }
        }
        invalidate();
    }

    /**
     * Works per axis. For example, imageDrawableWidth 48, imageDrawableHeight 0 and a 24x24
     * drawable give [48, 24].
     */
    private int[] getDrawableIntrinsicWidthHeight(Drawable dr) {
        int[] wh = new int[2];
        if (imageDrawableWidth > 0) wh[0] = imageDrawableWidth;
        else wh[0] = dr.getIntrinsicWidth();
        if (imageDrawableHeight > 0) wh[1] = imageDrawableHeight;
        else wh[1] = dr.getIntrinsicHeight();
        return wh;
    }

    /**
     * Detaches the old drawable by clearing its callback and unscheduling it, and hides it only
     * when it differs, the view is attached and the compat flag is off. The new one gets callback,
     * layout direction and state. Its visibility comes from getVisibility in compat mode,
     * otherwise from attached plus window visible plus shown. Size, tint and bounds follow; a null
     * drawable sets both sizes to -1.
     */
    private void updateDrawable(Drawable d) {
        boolean sameDrawable = false;
        if (mDrawable != null) {
            sameDrawable = (mDrawable == d);
            mDrawable.setCallback(null);
            unscheduleDrawable(mDrawable);
            if (!sCompatDrawableVisibilityDispatch && !sameDrawable && isAttachedToWindow()) {
                mDrawable.setVisible(false, false);
            }
        }

        mDrawable = d;
        if (mDrawable != null) {
            mDrawable.setCallback(this);
            ReflectUtils.invokeMethod(mDrawable, "setLayoutDirection", new Class[]{int.class}, new Object[]{getLayoutDirection()});
            if (mDrawable.isStateful()) {
                mDrawable.setState(getDrawableState());
            }
            // Setting the same drawable again skips the visibility push unless in compat mode.
            if (!sameDrawable || sCompatDrawableVisibilityDispatch) {
                final boolean visible = sCompatDrawableVisibilityDispatch ? (getVisibility() == VISIBLE) : (isAttachedToWindow()
                        && (getWindowVisibility() == View.VISIBLE) && isShown());
                mDrawable.setVisible(visible, true);
            }
            int[] wh = getDrawableIntrinsicWidthHeight(mDrawable);
            mDrawableWidth = wh[0];
            mDrawableHeight = wh[1];
            applyImageTint();
            applyColorFilter();
            applyAlpha();
            configureBounds();
        } else {
            mDrawableHeight = mDrawableWidth = -1;
        }
    }

    /**
     * Available width subtracts the origin left and right padding, while height subtracts the live
     * top and bottom padding. For example, a width of 120 with a start padding of 16 gives vwidth
     * 88. A negative drawable size counts as fitting on that axis.
     */
    private void configureBounds() {
        if (mDrawable == null || !mHaveFrame) {
            // nothing to do until we know the frame size
            return;
        }
        int dwidth = mDrawableWidth;
        int dheight = mDrawableHeight;

        int vwidth = getWidth() - (originPaddingRect.left + originPaddingRect.right);
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        final boolean fits = (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);

        // With an unknown size, or under FIT_XY, the drawable is stretched over the content area
        // and no matrix is used.
        if (dwidth <= 0 || dheight <= 0 || ScaleType.FIT_XY == mScaleType) {
            /* If the drawable's bounds wouldn't add any value to the view, set
             * the drawable's bounds to be the same as the view's
             */
            mDrawable.setBounds(0, 0, vwidth, vheight);
            mDrawMatrix = null;
        } else {
            // We need to do the scaling ourself, so have the drawable
            // use its native size.
            mDrawable.setBounds(0, 0, dwidth, dheight);
            if (ScaleType.MATRIX == mScaleType) {
                // Use the specified matrix as-is.
                if (mMatrix.isIdentity()) {
                    mDrawMatrix = null;
                } else {
                    mDrawMatrix = mMatrix;
                }
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
                mDrawMatrix = null;
            } else if (ScaleType.CENTER_NOSCALE == mScaleType) {
                // Center bitmap in view, no scaling.
                mDrawMatrix = mMatrix;
                // CENTER_NOSCALE only translates; for example, vwidth 88, dwidth 24, vheight 40
                // and dheight 24 give a translation of (32, 8).
                mDrawMatrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f), Math.round((vheight - dheight) * 0.5f));
            } else if (ScaleType.CENTER_CROP == mScaleType) {
                mDrawMatrix = mMatrix;

                float scale;
                float dx = 0, dy = 0;

                // Cross-multiplying compares aspect ratios without dividing. For example, a 40x20
                // drawable in 88x40 gives 1600 < 1760, so scale is 88/40 = 2.2 and dy = (40 - 44)
                // / 2 = -2. The drawable fills the width and is cropped by 2 px at the top and
                // bottom.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }

                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == mScaleType) {
                mDrawMatrix = mMatrix;
                float scale;
                float dx;
                float dy;

                // CENTER_INSIDE only shrinks. For example, a 24x24 drawable in 88x40 keeps scale 1
                // and is offset by (32, 8); a 100x20 one scales by min(0.88, 2) = 0.88.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
                }

                dx = Math.round((vwidth - dwidth * scale) * 0.5f);
                dy = Math.round((vheight - dheight * scale) * 0.5f);

                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(dx, dy);
            } else {
                // Generate the required transform.
                mDrawMatrix = mMatrix;

                Matrix.ScaleToFit mScaleToFit;
                if (mScaleType == ScaleType.FIT_XY) {
                    mScaleToFit = Matrix.ScaleToFit.FILL;
                } else if (mScaleType == ScaleType.FIT_START || mScaleType == ScaleType.FIT_START_CENTER_NOSCALE) {
                    mScaleToFit = Matrix.ScaleToFit.START;
                } else if (mScaleType == ScaleType.FIT_CENTER) {
                    mScaleToFit = Matrix.ScaleToFit.CENTER;
                } else if (mScaleType == ScaleType.FIT_END || mScaleType == ScaleType.FIT_END_CENTER_NOSCALE) {
                    mScaleToFit = Matrix.ScaleToFit.END;
                } else {
                    mScaleToFit = Matrix.ScaleToFit.FILL;
                }

                // For the *_CENTER_NOSCALE types the destination is a box of the drawable's own
                // size, vertically centered. For example, vheight 40 and dheight 24 give top 8 and
                // bottom 32, so START or END with equal sizes only translates.
                mTempSrc.set(0, 0, dwidth, dheight);
                mTempDst.set(0, 0, vwidth, vheight);
                if (mScaleType == ScaleType.FIT_START_CENTER_NOSCALE) {
                    mTempDst.set(0, (int) ((vheight - dheight) * 0.5f), dwidth, (int) ((vheight + dheight) * 0.5f));
                } else if (mScaleType == ScaleType.FIT_END_CENTER_NOSCALE) {
                    // The END variant places that box against the right edge of the content area.
                    mTempDst.set(vwidth - dwidth, (int) ((vheight - dheight) * 0.5f), vwidth, (int) ((vheight + dheight) * 0.5f));
                }
                mDrawMatrix.setRectToRect(mTempSrc, mTempDst, mScaleToFit);
            }
        }
    }

    private void applyImageTint() {
        if (mDrawable != null && (mHasDrawableTint || mHasDrawableBlendMode)) {
            // mutate keeps the tint from reaching other drawables that share the same constant
            // state; the mutated instance replaces mDrawable.
            mDrawable = mDrawable.mutate();

            setImageDrawableTint(mDrawableTintList, mDrawableBlendMode);

            // The drawable (or one of its children) may not have been
            // stateful before applying the tint, so let's try again.
            if (mDrawable.isStateful()) {
                mDrawable.setState(getDrawableState());
            }
        }
    }

    protected void checkRealVisiable() {
        // The view counts as really visible only when it is attached and the last recorded
        // visibility is VISIBLE.
        invokeRealVisiableChange(isAttach && curVisiability == View.VISIBLE);
    }

    /**
     * nativeInt values run in steps of one from MATRIX 0 to CENTER_INSIDE 9, following declaration
     * order.
     */
    public enum ScaleType {MATRIX(0), FIT_XY(MATRIX.nativeInt + 1), FIT_START(FIT_XY.nativeInt + 1), FIT_START_CENTER_NOSCALE(FIT_START.nativeInt + 1), FIT_CENTER(FIT_START_CENTER_NOSCALE.nativeInt + 1), FIT_END(FIT_CENTER.nativeInt + 1), FIT_END_CENTER_NOSCALE(FIT_END.nativeInt + 1), CENTER_NOSCALE(FIT_END_CENTER_NOSCALE.nativeInt + 1), CENTER_CROP(CENTER_NOSCALE.nativeInt + 1), CENTER_INSIDE(CENTER_CROP.nativeInt + 1);
        ScaleType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;
    }

    /**
     * A null argument raises a NullPointerException via throw null. Bounds are recomputed when the
     * requested layout calls setFrame.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw null;
        }
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    private void applyAlpha() {}
    private void applyColorFilter() {}

    /**
     * Both flags are recorded so updateDrawable reapplies this tint to drawables installed later;
     * the current drawable is tinted immediately.
     */
    public void setImageDrawableTint(ColorStateList tint, PorterDuff.Mode blendMode) {
        mHasDrawableTint = true;
        mHasDrawableBlendMode = true;
        mDrawableTintList = tint;
        mDrawableBlendMode = blendMode;
        ColorTintUtils.setDrawableTint(mDrawable, tint, blendMode);
    }

    /**
     * Passes each change on only once. The drawable's visibility is toggled unless in compat mode.
     * If an animation had been started, it is restarted on show and stopped on hide.
     */
    protected synchronized void invokeRealVisiableChange(boolean isRealVisiable) {
        if (isViewRealVisiable == isRealVisiable) {
            return;
        }
        isViewRealVisiable = isRealVisiable;
        if (mDrawable != null && !sCompatDrawableVisibilityDispatch) {
            mDrawable.setVisible(isRealVisiable, false);
        }

        if (isImageDrawableStart && mDrawable instanceof Animatable) {
            if (isRealVisiable) {
                restartDrawableAnimationRunning();
            } else {
                stopDrawableLoading();
            }
            // stopDrawableLoading clears the flag, so it is set again here to make the animation
            // resume at the next show.
            isImageDrawableStart = true;
        }
    }

    /**
     * Set when an animation is started; cleared by stopDrawableLoading except when that stop comes
     * from hiding.
     */
    private boolean isImageDrawableStart = false;

    /**
     * Does nothing when already running or when the drawable is not Animatable. Compat animated
     * drawables are started through ColorTintUtils, others through Animatable.start.
     */
    public void restartDrawableAnimationRunning() {
        if (isDrawableAnimationRunning()) {
            return;
        }
        Drawable loading = mDrawable;
        if (!(loading instanceof Animatable)) {
            return;
        }
        this.isImageDrawableStart = true;
        if (ColorTintUtils.isCompatAnimatedDrawable(loading)) {
            ColorTintUtils.startDrawableAnimation(VEditLayoutButton.this, loading, true);
        } else ((Animatable) loading).start();
    }

    /**
     * Returns before clearing isImageDrawableStart when nothing is running, for example while
     * hidden, so an explicit stop at that moment leaves the flag set.
     */
    public void stopDrawableLoading() {
        if (!isDrawableAnimationRunning()) {
            return;
        }
        Drawable loading = mDrawable;
        if (!(loading instanceof Animatable)) {
            return;
        }
        this.isImageDrawableStart = false;
        if (ColorTintUtils.isCompatAnimatedDrawable(loading)) {
            ColorTintUtils.stopDrawableAnimation(VEditLayoutButton.this, loading);
        } else ((Animatable) loading).stop();
    }

    /**
     * Uses the same split as start and stop: ColorTintUtils for compat animated drawables,
     * Animatable.isRunning otherwise.
     */
    public boolean isDrawableAnimationRunning() {
        Drawable loading = mDrawable;
        if (!(loading instanceof Animatable)) {
            return false;
        }
        boolean mRunning;
        if (ColorTintUtils.isCompatAnimatedDrawable(loading)) {
            mRunning = ColorTintUtils.isDrawableAnimationRunning(VEditLayoutButton.this, loading, true);
        } else mRunning = ((Animatable) loading).isRunning();
        return mRunning;
    }

    /**
     * A value of 0 or below returns to the intrinsic width; layout and redraw are requested
     * because the drawable's bounds change.
     */
    public void setImageDrawableWidth(int width) {
        if (imageDrawableWidth == width) {
            return;
        }
        imageDrawableWidth = width;
        refreshDrawableSize();
        requestLayout();
        invalidate();
    }

    public void setImageDrawableHeight(int height) {
        if (imageDrawableHeight == height) {
            return;
        }
        imageDrawableHeight = height;
        refreshDrawableSize();
        requestLayout();
        invalidate();
    }

    private void refreshDrawableSize() {
        if (mDrawable == null) {
            return;
        }
        int[] wh = getDrawableIntrinsicWidthHeight(mDrawable);
        mDrawableWidth = wh[0];
        mDrawableHeight = wh[1];
        configureBounds();
    }

    public Drawable getImageDrawable() {
        return mDrawable;
    }

    /**
     * A non-null drawable clears the text. setText(null) reaches the override with empty text, so
     * it does not come back to clear the drawable.
     */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            setText(null);
        }
        setImageDrawableOnly(drawable);
    }

    /**
     * Re-setting the same instance does nothing. Any running animation on the old drawable stops
     * before the swap, and layout is requested only when the drawable size changed.
     */
    private void setImageDrawableOnly(Drawable drawable) {
        if (mDrawable == drawable) {
            return;
        }
        stopDrawableLoading();
        int oldWidth = mDrawableWidth;
        int oldHeight = mDrawableHeight;
        updateDrawable(drawable);
        if (oldWidth != mDrawableWidth || oldHeight != mDrawableHeight) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Only non-empty text removes the drawable; null or empty text keeps it, which is what
     * setImageDrawable and the fade code rely on.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            setImageDrawable(null);
        }
        setTextOnly(text, type);
    }

    /**
     * Sets text without touching the drawable, so a drawable that is still fading out stays in
     * place.
     */
    private void setTextOnly(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Recolors the drawable first, then installs it at alpha 0 without clearing the text. The text
     * and background fade out while the drawable fades in. At the end, the hide listener's -1
     * clears the text and restores its color, and the show listener's 0 at start restarts the
     * animation.
     */
    public void setImageDrawableByAnim(Drawable drawable) {
        if (drawable == null) {
            setImageDrawable(null);
        } else {
            refreshDrawableColor(drawable);//先颜色变换

            drawableAlphaOrigin = drawable.getAlpha();
            drawable.setAlpha(0);
            setImageDrawableOnly(drawable);

            // The listeners are built once and reused, so repeated calls do not allocate new ones.
            if (editMode_hideNormalListener == null) {
                editMode_hideNormalListener = new SwitchAnimationManager.AnimationListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue("alpha");
                        steTextPaintAlpha(value);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        steTextPaintAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        steTextPaintAlpha(-1f);
                    }
                };
            }
            if (editMode_showEditListener == null) {
                editMode_showEditListener = new SwitchAnimationManager.AnimationListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue("alpha");
                        setDrawableAlpha(value);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setDrawableAlpha(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setDrawableAlpha(1f);
                    }
                };
            }
            ensureShowHideAnimationMananger();
            mSwitchAnimationMananger.setEditModeListeners(editMode_hideNormalListener, editMode_showEditListener);
            mSwitchAnimationMananger.startEditMode();
        }
    }

    private SwitchAnimationManager.AnimationListener editMode_hideNormalListener;
    private SwitchAnimationManager.AnimationListener editMode_showEditListener;

    /**
     * Maps the circle and point path names to the current loading colors and replaces those colors
     * in the drawable's animated paths.
     */
    private void refreshDrawableColor(Drawable drawable) {
        HashMap<String, Integer> replaceMap = new HashMap<>();
        replaceMap.put(mCirclePathName, mLoadingCircleColor);
        replaceMap.put(mPointPathName, mLoadingPointColor);
        SvgColorUtils.replaceAnimatedColorsByMode(drawable, replaceMap, 1);
    }

    /**
     * Path names inside the loading drawable whose colors refreshDrawableColor replaces;
     * setCirclePointPathName changes them.
     */
    private String mCirclePathName = "_R_G_L_1_G_D_0_P_0";
    private String mPointPathName = "_R_G_L_0_G_L_0_G_D_0_P_0";

    public String getCirclePathName() {
        return mCirclePathName;
    }

    public String getPointPathName() {
        return mPointPathName;
    }

    /**
     * The current drawable is recolored immediately under the new names.
     */
    public void setCirclePointPathName(String circlePathName, String pointPathName) {
        this.mCirclePathName = circlePathName;
        this.mPointPathName = pointPathName;
        refreshDrawableColor(getImageDrawable());
    }

    private SwitchAnimationManager.AnimationListener normalMode_showNormalListener;
    private SwitchAnimationManager.AnimationListener normalMode_hideEditListener;
    //最近一次 setTextByAnim 传入的文本，由复用的监听器在动画开始时设置
    private CharSequence pendingAnimText;

    /**
     * The reverse of setImageDrawableByAnim. The show-normal listener puts in the latest pending
     * text at alpha 0 and fades it in. The hide-edit listener fades the drawable from full alpha,
     * and its -1 at the end stops and removes the drawable.
     */
    public void setTextByAnim(CharSequence text) {
        pendingAnimText = text;
        if (normalMode_showNormalListener == null) {
            normalMode_showNormalListener = new SwitchAnimationManager.AnimationListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue("alpha");
                    steTextPaintAlpha(value);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    steTextPaintAlpha(0f);
                    // setTextOnly keeps the drawable installed while it is still fading out.
                    setTextOnly(pendingAnimText, BufferType.NORMAL);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    steTextPaintAlpha(1f);
                }
            };
        }
        if (normalMode_hideEditListener == null) {
            normalMode_hideEditListener = new SwitchAnimationManager.AnimationListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue("alpha");
                    setDrawableAlpha(value);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    setDrawableAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setDrawableAlpha(-1f);
                }
            };
        }
        ensureShowHideAnimationMananger();
        mSwitchAnimationMananger.setNormalModeListeners(normalMode_showNormalListener, normalMode_hideEditListener);
        mSwitchAnimationMananger.startNormalMode();
    }

    private SwitchAnimationManager mSwitchAnimationMananger;
    /**
     * Edit and normal transitions share a start delay of 0, a duration of 250 ms and one
     * cubic-Bezier interpolator.
     */
    private static final long ANIM_SWITCH_DURATION = 250;
    private static final long ANIM_START_DELAY = 0;
    private static final Interpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    /**
     * Built once, on first use by either animated setter.
     */
    private void ensureShowHideAnimationMananger() {
        if (mSwitchAnimationMananger != null) {
            return;
        }
        SwitchAnimationManager.AnimationBuilder builder = new SwitchAnimationManager.AnimationBuilder();
        builder.setEditModeTiming(ANIM_START_DELAY, ANIM_START_DELAY, ANIM_SWITCH_DURATION, ANIM_SWITCH_DURATION);
        builder.setEditModeInterpolators(INTERPOLATOR, INTERPOLATOR);
        builder.setNormalModeTiming(ANIM_START_DELAY, ANIM_START_DELAY, ANIM_SWITCH_DURATION, ANIM_SWITCH_DURATION);
        builder.setNormalModeInterpolators(INTERPOLATOR, INTERPOLATOR);
        mSwitchAnimationMananger = new SwitchAnimationManager(builder);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Snapshots the colors after every external change; the fade code calls super.setTextColor
        // instead, so faded colors never overwrite this snapshot.
        textColorOrigin = getTextColors();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        textColorOrigin = getTextColors();
    }

    /**
     * Below 0 is the end sentinel: it clears the text, which keeps the drawable because the text
     * is empty, and restores the snapshot. At 1 or above the snapshot is restored. In between,
     * only the default color is alpha-scaled, so state colors are not used during the fade. The
     * background alpha fraction also follows value.
     */
    private void steTextPaintAlpha(float value) {
        int textColorOriginAlpha = textColorOrigin.getDefaultColor();

        if (value < 0) {
            setText(null);
            super.setTextColor(textColorOrigin);
        } else if (value >= 1) {
            super.setTextColor(textColorOrigin);
        } else {
            ColorStateList tempColor = ColorTintUtils.toAlphaColorStateList(textColorOriginAlpha, value);
            super.setTextColor(tempColor);
        }

        ColorTintUtils.setDrawableAlphaFraction(getBackground(), value);
    }

    /**
     * Below 0 is the removal sentinel: it stops the animation, removes the drawable and restores
     * its original alpha. At 0 the animation restarts as the fade-in begins. Otherwise alpha is
     * scaled, for example 255 * 0.5 = 127.5, truncated to 127.
     */
    private void setDrawableAlpha(float value) {
        if (mDrawable == null) {
            return;
        }
        if (value < 0) {
            stopDrawableLoading();
            Drawable drawable = mDrawable;
            setImageDrawable(null);
            drawable.setAlpha(drawableAlphaOrigin);
            return;
        } else if (value == 0) {
            restartDrawableAnimationRunning();
        }
        mDrawable.setAlpha((int) (drawableAlphaOrigin * value));
    }
}
