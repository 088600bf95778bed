/*
 * An EditText whose colors and background are managed by an EditTextStyler, and which takes theme
 * colors as a ThemeIconUtils.ThemeColorCallback. Construction reads the attributes and builds the
 * background, then calls checkFollowColor, which passes this view and isFollowSystemColor to
 * ThemeIconUtils.applySystemColors. The callback methods below route a chosen color into
 * setEditTextStyle, which tints the cursor and the selection handles and may set the highlight
 * color. Public TextView setter overrides call an enable method on the helper after applying a
 * value, while the internal setters and callSetHighlightColor go straight to super.
 */
package com.torviria.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;

/**
 * 封装了输入框类
 */
public class VEditText extends EditText implements ThemeIconUtils.ThemeColorCallback {
    private static final String TAG = "vedittext_5.0.0.1";
    private Context mContext;
    /**
     * Built in a field initializer, so it is still null while the EditText superclass constructor
     * runs; the overridden setters check for null in case they are called then.
     */
    private final EditTextStyler mStyleHelper = new EditTextStyler(this);
    private int mCurrentUiMode;
    /**
     * Non-null after setEditTextCursorTint, and setViewDefaultColor then leaves the cursor color
     * alone.
     */
    private ColorStateList mUserSetCursorColor;
    /**
     * Starts from ThemeIconUtils.isColorEnabled() and changes only through setFollowSystemColor.
     */
    private boolean isFollowSystemColor = ThemeIconUtils.isColorEnabled();
    private boolean isApplyGlobalTheme = false;
    /**
     * Stays -1 unless initAttr looks up the named color under the global theme.
     */
    private int cursorColorResId = -1;
    private float mRomVersion = -1f;
    /**
     * Default color of the last cursor tint, or -1 after a null tint; starts at 0.
     */
    private int mCurrentEditTextCursorColor;

    public VEditText(Context context) {
        this(context, null);
    }

    public VEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Supplies R.style.VEditText_line_5dp as the default style resource.
     */
    public VEditText(Context context, AttributeSet attrs, int stileId) {
        this(context, attrs, stileId, R.style.VEditText_line_5dp);
    }

    /**
     * Context, night-mode bits, global-theme flag and ROM version are stored before initAttr,
     * which reads isApplyGlobalTheme.
     */
    public VEditText(Context context, final AttributeSet attrs, int stileId,
                     int defstyleRes) {
        super(context, attrs, stileId, defstyleRes);
        mContext = context;
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(mContext);
        mRomVersion = RomVersionUtils.getRomVersion(context);
        ReflectUtils.setNightMode(this, 0);
        initAttr(attrs, stileId, defstyleRes);
        initViews();
        VersionReporter.report(this, "5.0.0.1");
    }

    /**
     * Style attributes are applied before the background, and the cursor color resource is looked
     * up by name only under the global theme.
     */
    private void initAttr(final AttributeSet attrs, int stileId, int defstyleRes) {
        // 读取editview基本属性
        mStyleHelper.applyStyle(mContext, attrs, stileId, defstyleRes);

        // 读取光标颜色资源
        if (isApplyGlobalTheme()) {
            cursorColorResId = ColorResUtils.getResId(getContext(), "torviria_vsearchview_text_cursor_color_rom13_0", "color");
        }
        // 边框限制代码
        mStyleHelper.applyBackground();
    }

    /**
     * refreshBackground runs before checkFollowColor; the theme callbacks, such as
     * setViewDefaultColor, call back into the helper's background methods.
     */
    private void initViews() {
        mStyleHelper.refreshBackground();
        checkFollowColor();
    }

    /**
     * Forwards to the helper's updateBackgroundStroke; nothing is stored in this view.
     */
    public void setFollowSystemFillet(boolean isFollow) {
        mStyleHelper.updateBackgroundStroke(isFollow);

    }

    public float getRomVersion() {
        return mRomVersion;
    }

    public boolean isApplyGlobalTheme() {
        return isApplyGlobalTheme;
    }

    /**
     * 设置是否跟随系统颜色
     */
    public void setFollowSystemColor(boolean isFollow) {
        // Only a change of value runs checkFollowColor again.
        if (isFollowSystemColor != isFollow) {
            isFollowSystemColor = isFollow;
            checkFollowColor();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The night bits are stored, but refreshAll and checkFollowColor run on every
        // configuration change, not only when night mode changes.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode != mCurrentUiMode) {
            mCurrentUiMode = currentNightMode;
        }
        mStyleHelper.refreshAll();
        checkFollowColor();
    }

    //----控件跟随系统色系相关代码  START---
    //检测是否跟随系统色
    private void checkFollowColor() {
        ThemeIconUtils.applySystemColors(mContext, isFollowSystemColor, this);
    }

    /**
     * 设置默认控件颜色
     */
    @Override
    public void setViewDefaultColor() {
        // A default cursor tint is applied only when the user has set none. It uses the
        // global-theme cursor color when its resource id is valid, else the theme accent. Passing
        // true means the highlight is only synced if the helper reports hasHighlightColor. Text,
        // hint and background are reapplied either way.
        if (mUserSetCursorColor == null) {
            ColorStateList defaultColor;
            defaultColor = isApplyGlobalTheme() && ColorResUtils.isValidResId(cursorColorResId) ?
                    ColorStateList.valueOf(ColorResUtils.getColor(getContext(), cursorColorResId)) : ColorStateList.valueOf(ThemeIconUtils.getThemeAccentColor(mContext));
            setEditTextStyle(defaultColor, true);
        }
        mStyleHelper.applyTextColor();
        mStyleHelper.applyHintColor();
        mStyleHelper.applyBackground();
    }
    //---控件跟随系统色系相关代码    END---

    /**
     * Rom13.0及以下设置系统色
     */
    @Override
    public void setSystemColorRom13AndLess(float acc) {
        // A result of -1 from getSystemPrimaryColor is treated as no color, and the tint stays
        // unchanged.
        int systemAccentColor = ThemeIconUtils.getSystemPrimaryColor();
        if (systemAccentColor != -1) {
            setEditTextStyle(ColorStateList.valueOf(systemAccentColor), false);
        }
    }

    /**
     * Rom14及以上根据日夜间模式设置系统色
     *
     * @param rom14ColorOfDayMode 白天模式色系
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] rom14ColorOfDayMode) {
        // Index 2 is read, so the array needs at least three entries, or
        // ArrayIndexOutOfBoundsException is thrown.
        setEditTextStyle(ColorStateList.valueOf(rom14ColorOfDayMode[2]), false);
    }

    /**
     * Rom14及以上根据日夜间模式设置系统色
     *
     * @param rom14ColorOfNightMode 夜间模式色系
     */
    @Override
    public void setSystemColorNightModeRom14(int[] rom14ColorOfNightMode) {
        // Index 1 is read, so the array needs at least two entries.
        setEditTextStyle(ColorStateList.valueOf(rom14ColorOfNightMode[1]), false);
    }

    /**
     * 设置动态色
     */
    public void setMyDynamicColor() {
        // 文本-900 提示-300 边框填充-50
        int normalTextColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone900);
        int hintTextColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone300);
        int backgroundColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone50);
        // 游标颜色-600
        int cursorColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sAccent1Prefix, ThemeIconUtils.sTone600);
        setEditTextStyle(ColorStateList.valueOf(cursorColor), false);
        if (!mStyleHelper.hasTextColor())
            setTextColorInternal(EditTextColors.getColorStateList(normalTextColor));
        if (!mStyleHelper.hasHintColor())
            setHintTextColorInternal(EditTextColors.getColorStateList(hintTextColor));
        if (mStyleHelper.isBackgroundStrokeEnabled())
            mStyleHelper.setStrokeColor(backgroundColor);
        if (mStyleHelper.isBackgroundSolidEnabled())
            mStyleHelper.setBackgroundStrokeWidth(backgroundColor);
    }

    public void setMyDynamicColorNightMode() {
        // 文本-100 提示-500 边框填充-100
        int normalTextColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone100);
        int hintTextColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone500);
        // The night background is the tone-100 neutral at alpha factor 0.2f rather than a separate
        // tone.
        int backgroundColor = ColorTintUtils.getColorWithAlpha(ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone100), 0.2f);
        // 游标颜色-200
        int cursorColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sAccent1Prefix, ThemeIconUtils.sTone200);
        setEditTextStyle(ColorStateList.valueOf(cursorColor), false);
        if (!mStyleHelper.hasTextColor())
            setTextColorInternal(EditTextColors.getColorStateList(normalTextColor));
        if (!mStyleHelper.hasHintColor())
            setHintTextColorInternal(EditTextColors.getColorStateList(hintTextColor));
        if (mStyleHelper.isBackgroundStrokeEnabled())
            mStyleHelper.setStrokeColor(backgroundColor);
        if (mStyleHelper.isBackgroundSolidEnabled())
            mStyleHelper.setBackgroundStrokeWidth(backgroundColor);
    }

    @Deprecated
    public void setEditTextCursorTint(ColorStateList colorStateList, PorterDuff.Mode ignoredMode) {
        // The blend mode is ignored; the overload without it does the work.
        setEditTextCursorTint(colorStateList);
    }

    public void setEditTextCursorTint(ColorStateList colorStateList) {
        // Storing the user color stops setViewDefaultColor from overwriting this cursor tint
        // later.
        this.mUserSetCursorColor = colorStateList;
        setEditTextStyle(colorStateList, false);
    }

    /**
     * Order: cursor tint, then the highlight, then the selection handles. Callers passing false
     * get the highlight whenever the colors are not similar; only setViewDefaultColor passes true.
     */
    private void setEditTextStyle(ColorStateList colorStateList, boolean needSetTextCursorStyle) {
        setEditTextCursorDrawableTint(colorStateList);
        // 光标色与文字色不相近时同步高亮色
        if (colorStateList != null && !EditTextColors.isColorSimilar(colorStateList.getDefaultColor(), getCurrentTextColor())
                && (!needSetTextCursorStyle || mStyleHelper.hasHighlightColor())) {
            callSetHighlightColor(colorStateList.getDefaultColor());
        }
        setSelectHandleTint(colorStateList);
    }

    private void setEditTextCursorDrawableTint(ColorStateList colorStateList) {
        // Android Q and up only; below that the cursor is left as is. The cached default color
        // skips repeat work: two calls with the same color tint once, while null always retints
        // and sets the cache to -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (colorStateList == null || colorStateList.getDefaultColor() != mCurrentEditTextCursorColor) {
                Drawable textCursorDrawable = getTextCursorDrawable();
                textCursorDrawable = ColorTintUtils.tintDrawable(textCursorDrawable, colorStateList, PorterDuff.Mode.SRC_IN);
                // This goes through the overridden setTextCursorDrawable below, so theme tinting
                // also calls the helper's enableCursorColor.
                setTextCursorDrawable(textCursorDrawable);
                mCurrentEditTextCursorColor = colorStateList == null ? -1
                        : colorStateList.getDefaultColor();
            }
        }
    }

    /**
     * Calls super directly and skips the override below, so theme-driven highlight changes do not
     * call enableHighlightColor.
     */
    private void callSetHighlightColor(int color) {
        super.setHighlightColor(color);
    }

    private void setSelectHandleTint(ColorStateList colorStateList) {
        // 修改游标两端动态颜色, Android Q 以上支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 获取两端光标图标
            Drawable selectHandleLeft = getTextSelectHandleLeft();
            Drawable selectHandleRight = getTextSelectHandleRight();
            // 获取单个光标图标
            Drawable selectHandle = getTextSelectHandle();
            // Each handle is tinted only if the platform returned one.
            if (selectHandleLeft != null) {
                selectHandleLeft = ColorTintUtils.tintDrawable(selectHandleLeft, colorStateList, PorterDuff.Mode.SRC_IN);
                setTextSelectHandleLeft(selectHandleLeft);
            }
            if (selectHandleRight != null) {
                selectHandleRight = ColorTintUtils.tintDrawable(selectHandleRight, colorStateList, PorterDuff.Mode.SRC_IN);
                setTextSelectHandleRight(selectHandleRight);
            }
            if (selectHandle != null) {
                selectHandle = ColorTintUtils.tintDrawable(selectHandle, colorStateList, PorterDuff.Mode.SRC_IN);
                setTextSelectHandle(selectHandle);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        // The value is applied first, then recorded on the helper; the null check covers calls
        // made during superclass construction.
        setTextColorInternal(color);
        if (mStyleHelper != null) {
            mStyleHelper.enableTextColor();
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        setTextColorInternal(colors);
        if (mStyleHelper != null) {
            mStyleHelper.enableTextColor();
        }
    }

    /**
     * Calls enableHintColor on the helper without changing the displayed hint color.
     */
    public void clearDefaultHintColor() {
        mStyleHelper.enableHintColor();
    }

    public void setCustomHintTextColor(int color) {
        clearDefaultHintColor();
        setHintTextColorInternal(ColorStateList.valueOf(color));
    }

    public void setCustomHintTextColor(ColorStateList colors) {
        clearDefaultHintColor();
        setHintTextColorInternal(colors);
    }

    /**
     * These package-private setters call super without any of the helper's enable methods; the
     * dynamic color passes use them.
     */
    void setTextColorInternal(int color) {
        super.setTextColor(color);
    }

    void setTextColorInternal(ColorStateList color) {
        super.setTextColor(color);
    }

    void setHintTextColorInternal(ColorStateList color) {
        super.setHintTextColor(color);
    }

    @Override
    public void setHighlightColor(int color) {
        callSetHighlightColor(color);
        if (mStyleHelper != null) {
            mStyleHelper.enableHighlightColor();
        }
    }

    @Override
    public void setTextCursorDrawable(Drawable textCursorDrawable) {
        super.setTextCursorDrawable(textCursorDrawable);
        if (mStyleHelper != null) {
            mStyleHelper.enableCursorColor();
        }
    }

    /**
     * Null only while the helper field is not yet initialized.
     */
    public BackgroundAttrInfo getBackgroundAttrInfo() {
        return mStyleHelper == null ? null : mStyleHelper.getBackground();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // View.setBackground delegates here, so the view.setBackground call in
        // BackgroundAttrInfo.applyBackground also reaches enableBackground.
        super.setBackgroundDrawable(drawable);
        if (mStyleHelper != null) {
            mStyleHelper.enableBackground();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Both padding setters make the helper update the background bounds after super has
        // applied the padding.
        super.setPadding(left, top, right, bottom);
        mStyleHelper.updateBackgroundBounds();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        mStyleHelper.updateBackgroundBounds();
    }

    public void setBackgroundPadding(int paddingLeft, int paddingRight) {
        // Ignored when the helper reports no background.
        if (!mStyleHelper.hasBackground()) {
            return;
        }
        mStyleHelper.applyBackgroundOffset(paddingLeft, paddingRight);
    }

    public void setBackgroundFitContentPadding(boolean isUseFitContentPadding) {
        mStyleHelper.setBackgroundEnabled(isUseFitContentPadding);
    }

    public boolean isFitContentPadding() {
        return mStyleHelper.isBackgroundFitContentPadding();
    }

    public void setVbackgroundStrokeBoundHide(int mStrokeBoundHideFlag) {
        mStyleHelper.setBackgroundCornerRadius(mStrokeBoundHideFlag);
    }

    public int getVbackgroundStrokeBoundHideFlag() {
        return mStyleHelper.getBackgroundHeight();
    }

    public void setVbackgroundStrokeColor(int strokeColor) {
        // Defaults to no animation.
        setVbackgroundStrokeColor(strokeColor, false);
    }

    public void setVbackgroundStrokeColor(int strokeColor, boolean isAnim) {
        // Starts from the value that getVbackgroundStrokeColor currently reports and ends at the
        // given color.
        setVbackgroundStrokeColor(getVbackgroundStrokeColor(), strokeColor, isAnim);
    }

    /**
     * The start color, end color and isAnim flag are passed unchanged to the helper's
     * animateStrokeColor.
     */
    public void setVbackgroundStrokeColor(int sColor, int eColor, boolean isAnim) {
        mStyleHelper.animateStrokeColor(sColor, eColor, isAnim);
    }

    public int getVbackgroundStrokeColor() {
        return mStyleHelper.getBackgroundPadding();
    }

    public void setVbackgroundStrokeWidth(int strokeWidth) {
        mStyleHelper.setBackgroundRadius(strokeWidth);
    }

    public int getVbackgroundStrokeWidth() {
        return mStyleHelper.getStrokeColor();
    }

    public void setVbackgroundSolidColor(int solidColor) {
        mStyleHelper.setBackgroundSolidColor(solidColor);
    }

    public void setViewRadius(int radius) {
        mStyleHelper.setBackgroundSize(radius);
    }

    public float getViewRadius() {
        return mStyleHelper.getBackgroundCornerRadius();
    }


}
