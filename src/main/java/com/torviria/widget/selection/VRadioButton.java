/*
 * A radio button that either shows a radio drawable supplied by the platform or builds its own
 * from vector resources whose named paths are recolored at runtime. initView makes that choice
 * once through showSysCheckBoxDrawable. In the custom mode it resolves default background and
 * frame colors from style attributes or theme overrides, loads four static drawables, and installs
 * them through updateColor as an AnimatedStateListDrawable. Colors are kept as default and current
 * pairs: setters change the defaults and hand this view to ThemeIconUtils.applySystemColors as its
 * ThemeColorCallback, the callback methods set the current colors, and updateColor repaints and
 * rebuilds the button drawable. Check animations load lazily and are attached as state
 * transitions, and onDraw repositions the drawable, drawing multi-line vertically centered text
 * itself.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.SvgColorUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * When the platform drawable is shown, most color setters return early and updateColor does too,
 * so theme callbacks then only change the stored color fields.
 */
public class VRadioButton extends RadioButton implements ThemeIconUtils.ThemeColorCallback {
    private static final String TAG = "VRadioButton";
    /**
     * Gates the verbose color dumps in logInfo and the other debug-only logs.
     */
    private static final boolean RADIO_DEBUG = DebugLog.DEBUG;
    /**
     * Set by setVButtonDrawable; when true, onVisibilityChanged stops reapplying system colors.
     */
    private boolean mHasCustomBtnDrawable;
    /**
     * When true, setRadioBtnDrawable leaves the view background in place instead of clearing it.
     */
    private boolean mHasCustomBackground;
    /**
     * Starts from the global setting, can be replaced by the radio_follow_sys_color attribute or
     * setFollowSystemColor, and is passed to the applySystemColors calls here.
     */
    private boolean mFollowSystemColor = ThemeIconUtils.isColorEnabled();
    /**
     * Path names that SvgColorUtils matches inside the vector drawables; each _INDEX constant
     * selects the slot for that path in the boolean flag arrays.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "RADIO_BOX_BACKGROUND";
    private static final int BACKGROUND_PATH_TARGET_NAME_INDEX = 0;
    private static final String FRAME_PATH_TARGET_NAME = "RADIO_BOX_FRAME";
    private static final int FRAME_PATH_TARGET_NAME_INDEX = 1;
    /**
     * Keys for getColorOverrideForContext, which supplies the default background and frame colors
     * when the style gives the library defaults.
     */
    public static final String TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR = "torviria.radiobutton.background_color";
    public static final String TORVIRIA_RADIOBUTTON_FRAME_COLOR = "torviria.radiobutton.frame_color";
    public static final int DRAWABLE_DISABLE_ALPHA = 77; //0.3f

    /**
     * Default colors come from the style or the setters and are what setViewDefaultColor restores;
     * current colors are the ones actually painted into the drawables.
     */
    private int mDefaultRadioBackgroundColor;
    private int mCurrentRadioBackgroundColor;

    private int mDefaultRadioFrameColor;
    private int mCurrentRadioFrameColor;
    /**
     * Non-zero only when the style gave a color other than the library default, so
     * resetDefaultColor can re-read that resource; zero means the theme override is used instead.
     */
    private int mDefaultRadioBackgroundColorResId;
    private int mDefaultRadioFrameColorResId;

    /**
     * Supplies resource id arrays and per-path color flag arrays; only element [0] of each is read
     * here.
     */
    private DrawableResProvider mDrawableRes;
    /**
     * All four static drawables must be non-null before setRadioBtnDrawable builds anything; the
     * disabled pair are alpha copies made in readDrawableRes.
     */
    Drawable mOnNormalDrawable = null;
    Drawable mOffNormalDrawable = null;
    Drawable mOnDisableDrawable = null;
    Drawable mOffDisableDrawable = null;

    /**
     * Null until readAnimDrawableRes runs, which happens lazily from loadAnimRes.
     */
    Drawable mOnAnimDrawable = null;
    Drawable mOffAnimDrawable = null;
    /**
     * Cached layout for the multi-line, vertically centered text that onDraw draws itself; it is
     * rebuilt when null or when the text differs from mPrevText.
     */
    private StaticLayout mTextStaticLayout;
    private CharSequence mPrevText;
    /**
     * Last drawable installed as the button drawable, returned by getDrawable.
     */
    private Drawable mCurrentDrawable;
    private boolean mColorChanged;
    /**
     * Style passed to the vector loaders; initView sets it non-zero, and setChecked treats zero as
     * not yet initialized.
     */
    private int mCurrentStyleId = 0;
    /**
     * Chosen once in initView; true means the platform drawable is shown and the recoloring paths
     * are skipped.
     */
    private boolean mShowSysRadioBtn = false;
    /**
     * The context mapped by ResMapManager.byRomVer; resource and color lookups go through it
     * rather than the constructor argument.
     */
    private Context mContext;
    /**
     * One of the COMPAT_ values below; read only by showSysCheckBoxDrawable.
     */
    private int mCompatToRom = VRadioButton.COMPAT_UNKNOWN;
    private boolean mDisableAccessibility = false;
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;

    /**
     * Creates the button with the default style and the given compat type.
     *
     * @param context
     * @param compatType one of COMPAT_UNKNOWN, COMPAT_LATEST, COMPAT_TO_ROM11
     */
    public VRadioButton(Context context, int compatType) {
        // compatType is stored before initView runs, but a radio_compat_type value in the default
        // style still replaces it there.
        super(context, null, 0, R.style.VRadioButton_Default);

        mContext = ResMapManager.byRomVer(context);
        mCompatToRom = compatType;
        Context romContext = mContext;
        TypedArray a = ResMapManager.obtainTypedArray(romContext, null, R.styleable.VRadioButton_Style, 0, R.style.VRadioButton_Default);
        initView(romContext, a);
    }

    public VRadioButton(Context context) {
        this(context, null);
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VRadioButton_Default);
    }

    public VRadioButton(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Unlike the compat constructor, mCompatToRom keeps COMPAT_UNKNOWN here unless the
        // attributes or style set radio_compat_type.
        super(context, attrs, defStyleAttr, defStyleRes);

        Context romContext = ResMapManager.byRomVer(context);
        mContext = romContext;
        TypedArray a = ResMapManager.obtainTypedArray(romContext, attrs, R.styleable.VRadioButton_Style, defStyleAttr, defStyleRes);
        initView(romContext, a);
    }

    /**
     * The compat attribute must be read before showSysCheckBoxDrawable, because that decision
     * depends on mCompatToRom.
     */
    private void initView(Context context, TypedArray a) {
        //获取style传递的值
        mCurrentStyleId = R.style.VRadioButton_Default;
        if (a.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            mCompatToRom = a.getInt(R.styleable.VRadioButton_Style_radio_compat_type, COMPAT_UNKNOWN);
        }
        mShowSysRadioBtn = showSysCheckBoxDrawable();
        if (mShowSysRadioBtn) {
            DebugLog.i(TAG, "show SysRadioButton_vcheckbox_5.0.0.2");
            // This branch reads no further attributes, so the typed array is recycled at once.
            a.recycle();

            // May be null when neither platform drawable exists; the button drawable set by the
            // superclass is then left as it was.
            Drawable d = getSysRadioDrawable();
            if (d != null) {
                setButtonDrawable(d);
            }
            // Clearing the tint list and background keeps the platform drawable's own colors from
            // being tinted or framed.
            setButtonTintList(null);
            setBackground(null);
            mCurrentDrawable = d;
        } else {
            DebugLog.i(TAG, "show VRadioButton_vcheckbox_5.0.0.2");
            // mDrawableRes must exist before readDrawableRes and updateColor, which both index
            // into it.
            initDrawableRes();
            if (a.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                mFollowSystemColor = a.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, mFollowSystemColor);
            }
            // A style color equal to the library default is treated as unset and replaced by the
            // theme override, falling back to the theme accent; any other color keeps its resource
            // id for resetDefaultColor.
            int defColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_radio_background_color_rom13_5);
            if (a.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                mDefaultRadioBackgroundColor = a.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, defColor);
            }
            if (mDefaultRadioBackgroundColor == defColor) {
                mDefaultRadioBackgroundColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, ThemeIconUtils.getThemeAccentColor(mContext));
            } else {
                mDefaultRadioBackgroundColorResId = a.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            mCurrentRadioBackgroundColor = mDefaultRadioBackgroundColor;

            // Same rule for the frame, except the theme-override fallback is the library frame
            // default itself rather than the accent color.
            defColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (a.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                mDefaultRadioFrameColor = a.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, defColor);
            }
            if (mDefaultRadioFrameColor == defColor) {
                mDefaultRadioFrameColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_RADIOBUTTON_FRAME_COLOR, defColor);
            } else {
                mDefaultRadioFrameColorResId = a.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            mCurrentRadioFrameColor = mDefaultRadioFrameColor;

            // Every attribute has been read, so the array can be recycled before the drawables are
            // loaded.
            a.recycle();

            // Order matters: the drawables must be loaded before updateColor paints them, and
            // applySystemColors may then replace the current colors and repaint.
            readDrawableRes(mDrawableRes.getResIds()[0]);
            updateColor();
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
            logInfo("initOrFillRadioBtnDrawable");
        }

        VersionReporter.report(this, "5.0.0.2");
    }

    /**
     * Draws the button drawable at its own vertical position; on API 23+ the drawable comes from
     * getButtonDrawable, earlier from CompoundButton's private field by reflection.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable = getButtonDrawable();
        } else {
            try {
                Class cls = Class.forName("android.widget.CompoundButton");
                Field mButtonDrawableField = cls.getDeclaredField("mButtonDrawable");
                mButtonDrawableField.setAccessible(true);
                drawable = (Drawable) mButtonDrawableField.get(this);
            } catch (Exception e) {
            }
        }

        if (drawable != null) {
            // 0x70 masks the vertical gravity bits, so a combined gravity such as
            // CENTER_VERTICAL|START still matches CENTER_VERTICAL.
            final int verticalGravity = this.getGravity() & 0x70;
            final int drawableHeight = drawable.getIntrinsicHeight();
            final int drawableWidth = drawable.getIntrinsicWidth();

            int top = 0;
            switch (verticalGravity) {
                case Gravity.TOP:
                default:
                    top = 0;
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // The do/while(false) block runs once; the multi-line case returns from inside
                    // it, otherwise top is centered.
                    do {
                        // Taken only for non-empty text taller than one line in a view taller than
                        // the drawable; the drawable is then aligned with the first text line
                        // instead of the view's center.
                        if (!TextUtils.isEmpty(getText()) && (getHeight() > drawableHeight) && (getLineCount() > 1)) { // 上对齐
                            final TextPaint textPaint = getPaint();
                            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                            // Offsets the drawable by the gap between the font's top and ascent
                            // plus the top padding, e.g. ascent -28, top -32, padding 8 gives 12;
                            // negatives clamp to 0.
                            top = Math.max(fm.ascent - fm.top + getPaddingTop(), 0);

                            drawButtonDrawable(canvas, drawable, drawableHeight, drawableWidth, top);

                            // Width left for the text after padding and drawable, e.g. 300 - 16 -
                            // 16 - 24 = 244 pixels.
                            int textWidth = getWidth() - getPaddingStart() - getPaddingEnd() - (drawableWidth);
                            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                            if (mTextStaticLayout == null || !getText().equals(mPrevText)) {
                                textPaint.setColor(getCurrentTextColor());
                                textPaint.setTextSize(getTextSize());
                                mTextStaticLayout = new StaticLayout(getText().toString(), textPaint, textWidth, alignment, 1.0f, 0, false);
                            }
                            if (mTextStaticLayout != null) {
                                // In RTL the drawable sits on the right, so text starts after the
                                // end padding; otherwise after the drawable plus start padding.
                                int start = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getPaddingEnd() : drawableWidth + getPaddingStart();
                                canvas.save();
                                canvas.translate(start, 0);
                                mTextStaticLayout.draw(canvas);
                                canvas.restore();
                            }
                            // Returning skips super.onDraw, so neither the text nor the drawable
                            // is drawn a second time.
                            return;
                        }
                        // Single-line case: e.g. height 48 and drawable 24 place the drawable at
                        // 12.
                        top = (getHeight() - drawableHeight) / 2;
                    } while (false);
                    break;
            }
            // With any text the superclass draws both drawable and text itself, so the computed
            // top is only used for empty text.
            if (!TextUtils.isEmpty(getText())) {
                super.onDraw(canvas);
                return;
            }
            drawButtonDrawable(canvas, drawable, drawableHeight, drawableWidth, top);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Sets bounds for the drawable and the view background to the same rectangle, then draws the
     * drawable; top and height come from onDraw.
     */
    private void drawButtonDrawable(Canvas canvas, Drawable drawable, int drawableHeight, int drawableWidth, int top) {
        int bottom = top + drawableHeight;
        int left = 0;
        int right = 0;

        // Only an exact CENTER gravity centers drawable plus text as one group, e.g. width 200,
        // drawable 24, text 96 gives left 40 and right 64.
        if (getGravity() == Gravity.CENTER) {
            left = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
            right = left + drawable.getIntrinsicWidth();
        } else {
            // Otherwise the drawable hugs the leading edge: the right edge in RTL, the left edge
            // otherwise.
            left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getWidth() - drawableWidth : 0;
            right = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getWidth() : drawableWidth;
        }

        drawable.setBounds(left, top, right, bottom);

        // The background gets the same bounds so it covers exactly the drawable area.
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(left, top, right, bottom);
        }
        drawable.draw(canvas);
    }

    /**
     * On becoming visible, system colors are reapplied so a theme change made while hidden is
     * picked up, unless a custom drawable was set or following is off.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logInfo("onVisibilityChanged");
        if (!mShowSysRadioBtn && visibility == VISIBLE) {
            if (mFollowSystemColor && !mHasCustomBtnDrawable) {
                ThemeIconUtils.applySystemColors(mContext, true, this);
            }
        }
    }

    /**
     * Repaints every loaded drawable with the current colors, then rebuilds and reinstalls the
     * state list so the new colors take effect.
     */
    private void updateColor() {
        if (mShowSysRadioBtn) {
            return;
        }

        updateDrawableColorRes(mDrawableRes.getOnNormalColorFlags()[0], mDrawableRes.getOffNormalColorFlags()[0]);
        updateAnimDrawableColorRes(mDrawableRes.getOnAnimPathFlags()[0],
                mDrawableRes.getOnAnimTargetFlags()[0],
                mDrawableRes.getOffAnimPathFlags()[0],
                mDrawableRes.getOffAnimTargetFlags()[0]);
        setRadioBtnDrawable();
    }

    /**
     * Copies the style's background and frame colors into the defaults, keeping the old default
     * for any missing attribute, then re-applies system colors.
     */
    @Deprecated
    public void changeRadioButtonColor(Context context, int styleIndex) {
        if (mShowSysRadioBtn) {
            return;
        }
        TypedArray a = ResMapManager.obtainTypedArray(mContext, null, R.styleable.VRadioButton_Style, 0, styleIndex);
        if (a.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
            mDefaultRadioBackgroundColor = a.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, mDefaultRadioBackgroundColor);
        }
        if (a.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
            mDefaultRadioFrameColor = a.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, mDefaultRadioFrameColor);
        }

        a.recycle();
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * 针对此控件启用或关闭系统动态颜色功能。默认已计算xml中配置的值
     */
    public void setFollowSystemColor(boolean isFollow) {
        // In platform mode the flag is left unchanged.
        if (mShowSysRadioBtn) {
            return;
        }
        mFollowSystemColor = isFollow;
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * Builds nothing unless all four static drawables are loaded; the two animations are attached
     * only when both exist and the device is API 24 or later.
     */
    private void setRadioBtnDrawable() {
        ArrayList<Drawable> drawableList = new ArrayList<>();
        ArrayList<Drawable> animList = new ArrayList<>();
        Drawable animatedStateList = null;

        // animList order is off animation first, then on; CreateAnimatedSelector relies on that
        // order.
        if (null != mOffAnimDrawable && null != mOnAnimDrawable) {
            animList.add(mOffAnimDrawable);
            animList.add(mOnAnimDrawable);
        }

        if (null != mOnNormalDrawable && null != mOffNormalDrawable && null != mOnDisableDrawable && null != mOffDisableDrawable) {
            drawableList.add(mOnNormalDrawable);
            drawableList.add(mOffNormalDrawable);
            drawableList.add(mOnDisableDrawable);
            drawableList.add(mOffDisableDrawable);

            if (animList.isEmpty()) {
                animatedStateList = CreateAnimatedSelector(drawableList, null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    animatedStateList = CreateAnimatedSelector(drawableList, animList);
                } else {
                    animatedStateList = CreateAnimatedSelector(drawableList, null);
                }
            }
        }

        if (animatedStateList != null) {
            setButtonDrawable(animatedStateList);
            // The button tint list is cleared so the colors painted into the vectors are not
            // overridden by tinting.
            setButtonTintList(null);
            if (!mHasCustomBackground) {
                setBackground(null);
            }
            mCurrentDrawable = animatedStateList;
        }
        // The lists only carry references into CreateAnimatedSelector, so clearing them does not
        // affect the installed drawable.
        drawableList.clear();
        animList.clear();
    }


    /**
     * Expects list order on-enabled, off-enabled, on-disabled, off-disabled; a non-empty list with
     * fewer than four entries throws IndexOutOfBoundsException. States are matched in insertion
     * order, so the specific disabled states come before the general disabled fallbacks.
     */
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> list, ArrayList<Drawable> animatorList) {
        AnimatedStateListDrawable bgStateListAnimator = new AnimatedStateListDrawable();
        // Ids of the two enabled states, which the transitions link; loadAnimRes uses the same 1
        // and 2.
        int stateIdEnabledChecked = 1;
        int stateIdEnabled = 2;

        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (size != 0) {
            bgStateListAnimator.addState(
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    list.get(0), stateIdEnabledChecked);
            bgStateListAnimator.addState(
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    list.get(1), stateIdEnabled);
            // Disabled states also carry window focus or focus conditions; the two entries without
            // them catch any disabled state left over.
            bgStateListAnimator.addState(
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused},
                    list.get(2));
            bgStateListAnimator.addState(
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused},
                    list.get(3));
            bgStateListAnimator.addState(
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused},
                    list.get(2));
            bgStateListAnimator.addState(
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused},
                    list.get(3));
            bgStateListAnimator.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, list.get(3));
            bgStateListAnimator.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, list.get(2));
        }
        // Transition 1→2 (checked to unchecked) uses element 0, the off animation, and 2→1 uses
        // element 1, the on animation; both must be AnimatedVectorDrawable or the cast fails.
        if (animatorList != null && !animatorList.isEmpty()) {
            bgStateListAnimator.addTransition(1, 2, (AnimatedVectorDrawable) animatorList.get(0), false);
            bgStateListAnimator.addTransition(2, 1, (AnimatedVectorDrawable) animatorList.get(1), false);
        }

        return bgStateListAnimator;
    }

    /**
     * Applies the requested follow setting, loads animations if not yet loaded, and returns the
     * installed drawable; in platform mode it returns the platform drawable, which may be null.
     */
    public Drawable getDrawable(boolean followSystemColor) {
        if (mShowSysRadioBtn) {
            return mCurrentDrawable;
        }
        setFollowSystemColor(followSystemColor);
        if (mOnAnimDrawable == null) {
            loadAnimRes();
        }
        return mCurrentDrawable;
    }

    /**
     * Restores the default colors and repaints only when a current color differs, so repeated
     * calls do no work.
     */
    @Override
    public void setViewDefaultColor() {
        logInfo("setViewDefaultColor");
        if (mCurrentRadioBackgroundColor != mDefaultRadioBackgroundColor || mCurrentRadioFrameColor != mDefaultRadioFrameColor) {
            mCurrentRadioBackgroundColor = mDefaultRadioBackgroundColor;
            mCurrentRadioFrameColor = mDefaultRadioFrameColor;
            updateColor();
        }
    }

    /**
     * Uses the system primary color for the background and the default frame color; amount is not
     * read. The early return avoids repainting when nothing changes.
     */
    @Override
    public void setSystemColorRom13AndLess(float amount) {
        int radioBackgroundColor = ThemeIconUtils.getSystemPrimaryColor();
        logInfo("setSystemColorRom13AndLess");
        if (mCurrentRadioBackgroundColor == radioBackgroundColor && mCurrentRadioFrameColor == mDefaultRadioFrameColor) {
            return;
        }
        mCurrentRadioBackgroundColor = radioBackgroundColor;
        mCurrentRadioFrameColor = mDefaultRadioFrameColor;
        updateColor();
    }

    /**
     * Reads fixed slots 2 and 11 of the day palette, so the array needs at least 12 entries.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] systemColors) {
        int radioBackgroundColor = systemColors[2];
        int radioFrameColor = systemColors[11];
        logInfo("setSystemColorByDayModeRom14");
        if (mCurrentRadioBackgroundColor == radioBackgroundColor && mCurrentRadioFrameColor == radioFrameColor) {
            return;
        }
        mCurrentRadioBackgroundColor = radioBackgroundColor;
        mCurrentRadioFrameColor = radioFrameColor;

        updateColor();
    }

    /**
     * Reads fixed slots 1 and 7 of the night palette, so the array needs at least 8 entries;
     * unlike the day callback it logs nothing.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] systemColors) {
        int radioBackgroundColor = systemColors[1];
        int radioFrameColor = systemColors[7];
        if (mCurrentRadioBackgroundColor == radioBackgroundColor && mCurrentRadioFrameColor == radioFrameColor) {
            return;
        }
        mCurrentRadioBackgroundColor = radioBackgroundColor;
        mCurrentRadioFrameColor = radioFrameColor;
        updateColor();
    }

    /**
     * <p>
     * Apis for TorviRia frameWork
     * </p>
     */

    /**
     * @hide
     */
    public void setRadioBackgroundColor(int radioBackgroundColor) {
        // Only the default is stored; the painted color is chosen by whichever callback
        // applySystemColors triggers, so following system colors may still show a different color.
        logInfo("setRadioBackgroundColor");
        if (mShowSysRadioBtn) {
            return;
        }
        mDefaultRadioBackgroundColor = radioBackgroundColor;
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * @hide
     */
    public void setRadioFrameColor(int radioFrameColor) {
        // Same rule as setRadioBackgroundColor, for the frame color.
        if (mShowSysRadioBtn) {
            return;
        }
        mDefaultRadioFrameColor = radioFrameColor;
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * @hide
     */
    public void setRadioBackgroundAndFrameColor(int radioBackgroundColor, int radioFrameColor) {
        // Sets both defaults before one applySystemColors call, so a single repaint covers both.
        logInfo("setRadioBackgroundAndFrameColor");
        if (mShowSysRadioBtn) {
            return;
        }
        mDefaultRadioBackgroundColor = radioBackgroundColor;
        mDefaultRadioFrameColor = radioFrameColor;
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * @hide
     */
    @Deprecated
    public void showDrawableSize() {
    }

    /**
     * Looks up a first drawable name and then a fallback in a platform resource package;
     * getIdentifier returns 0 when a name is missing, and null is returned when neither exists.
     */
    private Drawable getSysRadioDrawable() {
        Resources resources = mContext.getResources();
        int resId = resources.getIdentifier("vigour_btn_radio_light", "drawable", "vivo");
        if (0 == resId) {
            resId = resources.getIdentifier("btn_radio", "drawable", "vivo");
        }
        if (resId > 0) {
            return mContext.getDrawable(resId);
        }
        return null;
    }

    /**
     * The global theme flag wins and shows the platform drawable. COMPAT_LATEST always uses the
     * custom drawable. COMPAT_TO_ROM11 uses the platform drawable below ROM 13, e.g. 12.5 gives
     * true and 13.0 gives false. Any other value compares the context's ROM version with 13 the
     * same way.
     */
    private boolean showSysCheckBoxDrawable() {
        if (NightModeUtils.isGlobalThemeSet(mContext)) {
            DebugLog.i(TAG, "user has set GlobalTheme flag");
            return true;
        } else if (mCompatToRom == COMPAT_TO_ROM11 || mCompatToRom == COMPAT_LATEST) {
            if (mCompatToRom == COMPAT_LATEST) {
                DebugLog.i(TAG, "user set COMPAT_LATEST");
                //简化判断，用户适配v5，又设置COMPAT_LATEST，默认显示v5的效果图
                return false;
            }
            if (RomVersionUtils.getRomVersion() >= 13.0f) {
                return false;
            }
            DebugLog.i(TAG, "user set COMPAT_TO_ROM11");
            return true;
        } else if (RomVersionUtils.getRomVersion(mContext) < 13.0f) {
            DebugLog.i(TAG, "user set torviria.version.limit");
            return true;
        }

        return false;
    }

    /**
     * When enabled and checked, click, select and checkable are removed, so accessibility services
     * see the checked button as offering no action; disableAccessibilityNodeInfo(true) turns this
     * off.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(android.view.accessibility.AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (!mDisableAccessibility && info.isEnabled() && info.isChecked()) {
            info.setClickable(false);
            info.setCheckable(false);
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }
    }

    /**
     * Reflects the mode chosen in initView; it never changes afterwards.
     */
    public boolean isShowSysRadioBtn() {
        return mShowSysRadioBtn;
    }

    /**
     * The custom flag follows whether a drawable was given, so passing null clears it.
     */
    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        mHasCustomBtnDrawable = (drawable != null);
    }

    /**
     * Lets the caller set the custom flag independently of the drawable.
     */
    public void setVButtonDrawable(Drawable drawable, boolean hasCustomBtnDrawable) {
        super.setButtonDrawable(drawable);
        mHasCustomBtnDrawable = hasCustomBtnDrawable;
    }

    /**
     * A non-null background makes setRadioBtnDrawable keep it instead of clearing it.
     */
    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = (background != null);
    }

    public void setVBackgroundDrawable(Drawable background, boolean hasCustomBackground) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = hasCustomBackground;
    }

    /**
     * true keeps the default accessibility node unchanged in onInitializeAccessibilityNodeInfo.
     */
    public void disableAccessibilityNodeInfo(boolean disable) {
        mDisableAccessibility = disable;
    }

    /**
     * Re-resolves each selected default from its remembered resource id, or from the theme
     * override when none was kept, then re-applies system colors; the context argument is used
     * only in the debug log.
     */
    public void resetDefaultColor(Context context, boolean resetCheckColor, boolean resetFrameColor, boolean resetTextColor) {
        if (RADIO_DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DebugLog.d(TAG, "resetDefaultColor uiMode:" + context.getResources().getConfiguration().uiMode + " night: " + context.getResources().getConfiguration().isNightModeActive());
        }

        if (resetCheckColor) {
            if (mDefaultRadioBackgroundColorResId != 0) {
                mDefaultRadioBackgroundColor = ColorResUtils.getColor(mContext, mDefaultRadioBackgroundColorResId);
            } else {
                mDefaultRadioBackgroundColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, ThemeIconUtils.getThemeAccentColor(mContext));
            }
        }
        if (resetFrameColor) {
            if (mDefaultRadioFrameColorResId != 0) {
                mDefaultRadioFrameColor = ColorResUtils.getColor(mContext, mDefaultRadioFrameColorResId);
            } else {
                mDefaultRadioFrameColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_RADIOBUTTON_FRAME_COLOR, ColorResUtils.getColor(mContext, R.color.torviria_selection_radio_frame_color_rom13_5));
            }
        }
        if (resetTextColor) {
            setTextColor(ColorResUtils.getColor(mContext, R.color.torviria_selection_text_color_rom13_5));
        }
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * 根据新的资源重置色卡
     *
     * @param drawable   主要drawable
     * @param colorFlags 各路径是否着色，下标为BACKGROUND_PATH_TARGET_NAME_INDEX及FRAME_PATH_TARGET_NAME_INDEX
     */
    private void updateCheckDrawableColor(Drawable drawable, boolean[] colorFlags) {
        // Maps each flagged path name to its current color and lets SvgColorUtils repaint those
        // paths; colorFlags needs at least two entries.
        HashMap<String, Integer> colorArrayMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            colorArrayMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentRadioBackgroundColor);
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            colorArrayMap.put(FRAME_PATH_TARGET_NAME, mCurrentRadioFrameColor);
        }
        SvgColorUtils.replaceColors(drawable, colorArrayMap);
        colorArrayMap.clear();
    }

    /**
     * Same mapping as updateCheckDrawableColor, applied to the animated vector's paths; a null
     * flag array leaves the drawable untouched.
     */
    private void updateCheckAnimatorColorByPathName(Drawable drawable, boolean[] colorFlags) {
        if (colorFlags == null) {
            return;
        }
        HashMap<String, Integer> colorArrayMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            colorArrayMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentRadioBackgroundColor);
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            colorArrayMap.put(FRAME_PATH_TARGET_NAME, mCurrentRadioFrameColor);
        }
        SvgColorUtils.replaceAnimatedColors(drawable, colorArrayMap);
        colorArrayMap.clear();
    }

    /**
     * Each flagged target gets a pair of its own current color followed by the other path's
     * current color.
     */
    private void updateCheckAnimatorColorTargetName(Drawable drawable, boolean[] colorFlags) {
        HashMap<String, Pair<Integer, Integer>> colorMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            colorMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentRadioBackgroundColor, mCurrentRadioFrameColor));
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            colorMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentRadioFrameColor, mCurrentRadioBackgroundColor));
        }
        SvgColorUtils.replaceAnimatorColors(drawable, colorMap);
        colorMap.clear();
    }

    /**
     * Loads the on and off animations from the ANIMAL_ slots of the resource id array with the
     * current style.
     */
    private void readAnimDrawableRes(int[] onOffResIds) {
        mOnAnimDrawable = SvgColorUtils.loadAnimatedVector(mContext, mCurrentStyleId, onOffResIds[ANIMAL_ON_RES_INDEX]);
        mOffAnimDrawable = SvgColorUtils.loadAnimatedVector(mContext, mCurrentStyleId, onOffResIds[ANIMAL_OFF_RES_INDEX]);
    }

    /**
     * Each of the four flag arrays is optional; a null array or an unloaded animation skips that
     * step.
     */
    private void updateAnimDrawableColorRes(boolean[] onPathFlags, boolean[] onTargetFlags, boolean[] offPathFlags, boolean[] offTargetFlags) {
        if (onPathFlags != null) {
            if (mOnAnimDrawable != null) {
                updateCheckAnimatorColorByPathName(mOnAnimDrawable, onPathFlags);
            }
        }
        if (onTargetFlags != null) {
            if (mOnAnimDrawable != null) {
                updateCheckAnimatorColorTargetName(mOnAnimDrawable, onTargetFlags);
            }
        }
        if (offPathFlags != null) {
            if (mOffAnimDrawable != null) {
                updateCheckAnimatorColorByPathName(mOffAnimDrawable, offPathFlags);
            }
        }
        if (offTargetFlags != null) {
            if (mOffAnimDrawable != null) {
                updateCheckAnimatorColorTargetName(mOffAnimDrawable, offTargetFlags);
            }
        }
    }

    /**
     * The disabled drawables are derived from the normal ones with DRAWABLE_DISABLE_ALPHA, so they
     * must be reloaded together.
     */
    private void readDrawableRes(int[] onoffResIds) {
        mOnNormalDrawable = SvgColorUtils.loadVectorDrawable(mContext, mCurrentStyleId, onoffResIds[NORMAL_ON_RES_INDEX]);
        mOnDisableDrawable = SvgColorUtils.withAlpha(mOnNormalDrawable, DRAWABLE_DISABLE_ALPHA);
        mOffNormalDrawable = SvgColorUtils.loadVectorDrawable(mContext, mCurrentStyleId, onoffResIds[NORMAL_OFF_RES_INDEX]);
        mOffDisableDrawable = SvgColorUtils.withAlpha(mOffNormalDrawable, DRAWABLE_DISABLE_ALPHA);
    }

    /**
     * Normal and disabled drawables of the same state share one flag array, so they are always
     * repainted together.
     */
    private void updateDrawableColorRes(boolean[] onColorFlags, boolean[] offColorFlags) {
        if (onColorFlags != null) {
            if ((mOnNormalDrawable != null)) {
                updateCheckDrawableColor(mOnNormalDrawable, onColorFlags);
                updateCheckDrawableColor(mOnDisableDrawable, onColorFlags);
            }
        }
        if (offColorFlags != null) {
            if ((mOffNormalDrawable != null)) {
                updateCheckDrawableColor(mOffNormalDrawable, offColorFlags);
                updateCheckDrawableColor(mOffDisableDrawable, offColorFlags);
            }
        }
    }

    /**
     * Adds the animations to the installed state list only on API 23+, only when that drawable is
     * an AnimatedStateListDrawable, and only once, since mOnAnimDrawable stays non-null after
     * loading.
     */
    private void loadAnimRes() {
        if (!mShowSysRadioBtn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getButtonDrawable() instanceof AnimatedStateListDrawable)) {
                AnimatedStateListDrawable checkBoxBackground = (AnimatedStateListDrawable) getButtonDrawable();
                if (mOnAnimDrawable == null) {
                    readAnimDrawableRes(mDrawableRes.getResIds()[0]);
                    updateAnimDrawableColorRes(mDrawableRes.getOnAnimPathFlags()[0],
                            mDrawableRes.getOnAnimTargetFlags()[0],
                            mDrawableRes.getOffAnimPathFlags()[0],
                            mDrawableRes.getOffAnimTargetFlags()[0]);
                    // Transition ids match CreateAnimatedSelector: 2→1 plays the on animation, 1→2
                    // the off animation.
                    checkBoxBackground.addTransition(2, 1, (AnimatedVectorDrawable) mOnAnimDrawable, false);
                    checkBoxBackground.addTransition(1, 2, (AnimatedVectorDrawable) mOffAnimDrawable, false);
                }
            }
            if (RADIO_DEBUG) {
                DebugLog.d(TAG, "loadAnimRes radio end");
            }
        }
    }

    /**
     * Animations are loaded only once init has run and the view is enabled and has window focus;
     * the mContext null check also covers a call made while this class's fields are still unset,
     * such as from the superclass constructor.
     */
    @Override
    public void setChecked(boolean checked) {
        //此处动态加载radio btn动画
        if (null != mContext && mCurrentStyleId != 0 && isEnabled() && hasWindowFocus()) {
            loadAnimRes();
        }
        DebugLog.d(TAG, "setChecked:" + checked);
        super.setChecked(checked);
    }

    /**
     * Only the custom-drawable branch of initView calls this; in platform mode mDrawableRes stays
     * null.
     */
    private void initDrawableRes() {
        mDrawableRes = new DrawableResImpl();
    }

    /**
     * Dumps current and default colors in hex with the follow flag, text and hash code so separate
     * instances can be told apart in logs.
     */
    private void logInfo(String msg) {
        if (RADIO_DEBUG) {
            DebugLog.d(TAG, msg + " mCurrentRadioBackgroundColor:" + Integer.toHexString(mCurrentRadioBackgroundColor) + " mDefaultRadioBackgroundColor:" + Integer.toHexString(mDefaultRadioBackgroundColor) + " mCurrentRadioFrameColor:" + Integer.toHexString(mCurrentRadioFrameColor) + " mDefaultRadioFrameColor:" + Integer.toHexString(mDefaultRadioFrameColor) + " mFollowSystemColor:" + mFollowSystemColor + " text:" + getText() + " hash:" + hashCode());
        }
    }

    /**
     * Slots in each resource id array from mDrawableRes, read by readDrawableRes and
     * readAnimDrawableRes.
     */
    private static final int NORMAL_ON_RES_INDEX = 0;
    private static final int NORMAL_OFF_RES_INDEX = 1;
    private static final int ANIMAL_ON_RES_INDEX = 2;
    private static final int ANIMAL_OFF_RES_INDEX = 3;
}
