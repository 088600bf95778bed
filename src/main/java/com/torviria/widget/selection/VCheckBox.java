/*
 * Draws a check box whose mark is built from vector drawables that are recoloured at runtime, or
 * else shows a stock themed drawable looked up by resource name. The constructor reads styled
 * attributes and decides once between the two paths. On the custom path it loads the uncoloured
 * on/off drawables, recolours their named SVG paths with the current background, frame and tick
 * colours, and wraps them in an animated state list that becomes the button drawable. Theme
 * callbacks and colour setters change the current colours and rebuild the mark through
 * updateColor. Transition animations load lazily on the first qualifying setChecked, and
 * setCheckMultiStatus maps three logical statuses onto the checked flag plus a swap of box type.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ColorResUtils;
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
 * VCheckBox 默认按照rom选择对应方案
 */
public class VCheckBox extends CheckBox implements ThemeIconUtils.ThemeColorCallback, MultiStatusCheckable {

    private static final String TAG = "VCheckBox";


    private static final int TYPE_UNKNOWN = -1;

    //全部
    public static final int TYPE_ALL_NONE = 0;
    //半选
    public static final int TYPE_ALL_PART = 1;
    //空选
    public static final int TYPE_PART_NONE = 2;
    //全部 图片编辑框
    public static final int TYPE_ALL_NONE_PICTURE = 3;
    //半选 图片编辑框
    public static final int TYPE_ALL_PART_PICTURE = 4;
    //空选 图片编辑框
    public static final int TYPE_PART_NONE_PICTURE = 5;
    /**
     * 在弹窗内使用时的类型
     */
    public static final int TYPE_ALL_NONE_DIALOG = 6;


    /**
     * Alpha passed to SvgColorUtils.withAlpha to derive the disabled-state copies of the normal on
     * and off drawables in readDrawableRes.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77;

    /**
     * Keys passed to ThemeIconUtils.getColorOverrideForContext when resolving default colours;
     * each lookup also gets a fallback colour, which is the theme accent colour for the background
     * and the built-in resource colour for frame and tick.
     */
    public static final String TORVIRIA_CHECKBOX_BACKGROUND_COLOR = "torviria.checkbox.background_color";
    public static final String TORVIRIA_CHECKBOX_FRAME_COLOR = "torviria.checkbox.frame_color";
    public static final String TORVIRIA_CHECKBOX_TICK_COLOR = "torviria.checkbox.tick_color";

    /**
     * Names of the SVG paths whose colours are replaced; the two tick names both receive the tick
     * colour in the static and path-name recolouring.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "CHECK_BOX_BACKGROUND";
    private static final String FRAME_PATH_TARGET_NAME = "CHECK_BOX_FRAME";
    private static final String TICK_PATH_TARGET_NAME = "CHECK_BOX_TICK";
    private static final String TICK_PATH_TARGET_NAME_1 = "CHECK_BOX_TICK_1";

    /**
     * Slots in each boolean colour-flag array from mDrawableRes; a true slot means the matching
     * path name above is recoloured, so every flag array must have at least four entries.
     */
    private static final int BACKGROUND_PATH_TARGET_NAME_INDEX = 0;
    private static final int FRAME_PATH_TARGET_NAME_INDEX = 1;
    private static final int TICK_PATH_TARGET_NAME_INDEX = 2;
    private static final int TICK_PATH_TARGET_NAME_1_INDEX = 3;

    /**
     * Slots in the per-type int[] row returned by getDrawableResIds(): 0 and 1 hold the static
     * on/off vectors, 2 and 3 the on/off animated vectors.
     */
    private static final int NORMAL_ON_RES_INDEX = 0;
    private static final int NORMAL_OFF_RES_INDEX = 1;
    private static final int ANIMAL_ON_RES_INDEX = 2;
    private static final int ANIMAL_OFF_RES_INDEX = 3;

    private static final boolean CHECKBOX_DEBUG = DebugLog.DEBUG;

    /**
     * Last drawable installed as the button, returned by getDrawable; on the system path it stays
     * null when no stock drawable was found.
     */
    private Drawable mCurrentDrawable;
    /**
     * Each colour has a current value, which is what gets painted, and a default value from
     * attributes, overrides or the public setters; theme callbacks overwrite the current values
     * and setViewDefaultColor copies the defaults back.
     */
    private int mCurrentCheckTickColor;
    private int mDefaultCheckTickColor;
    private int mCurrentCheckBackgroundColor;
    private int mDefaultCheckBackgroundColor;
    private int mCurrentCheckFrameColor;
    private int mDefaultCheckFrameColor;

    /**
     * Stay 0 unless initView saw an attribute colour different from the built-in default and that
     * value came from a resource; resetDefaultColor re-reads the colour from a nonzero id and
     * otherwise re-runs the override lookup.
     */
    private int mDefaultCheckTickColorResId;
    private int mDefaultCheckBackgroundColorResId;
    private int mDefaultCheckFrameColorResId;

    /**
     * Used as a direct row index into every DrawableResProvider array in updateColor, readDrawable
     * and loadAnimRes, so any value assigned here must be a valid row for those arrays.
     */
    private int mCurrentTypeId = TYPE_ALL_NONE;
    /**
     * Style resource handed to the SvgColorUtils loaders; setChecked loads animations only while
     * it is nonzero, which it is not yet during the superclass constructor.
     */
    private int mCurrentStyleId;
    /**
     * Starts from ThemeIconUtils.isColorEnabled() and may be replaced by the follow-system-colour
     * attribute or setFollowSystemColor.
     */
    private boolean mFollowSystemColor = ThemeIconUtils.isColorEnabled();
    /**
     * Fixed in initView; almost every colour and drawable method returns early when it is true,
     * because mDrawableRes and the cached drawables are never set up on that path.
     */
    private boolean mShowSysCheckBox = false;
    private Context mContext;
    /**
     * Holds one of the COMPAT_* values; an attribute value read in initView takes precedence over
     * the value given to the constructor.
     */
    private int mCompatToRom = COMPAT_UNKNOWN;
    private boolean mDisableAccessibility = false;
    private boolean mIsApplyGlobalTheme = false;
    /**
     * The four static state drawables are reloaded per type by readDrawable; the two animations
     * stay null until loadAnimRes runs, and null is what marks them as not yet loaded.
     */
    private Drawable mCheckOnNormal = null;
    private Drawable mCheckOffNormal = null;
    private Drawable mCheckOnDisable = null;
    private Drawable mCheckOffDisable = null;
    private Drawable mCheckOnAnim = null;
    private Drawable mCheckOffAnim = null;
    /**
     * Layout cached by onDraw for multi-line vertically centred text; it is rebuilt when the
     * current text no longer equals mPrevText.
     */
    private StaticLayout mTextStaticLayout;
    private CharSequence mPrevText;

    //在未显示之前预先触发动画
    private boolean mAllowLoadAnimWithoutFocus = false;
    /**
     * Chosen by initDrawableRes and supplies, per box type, the resource ids and the colour-flag
     * arrays; it is only assigned on the custom path.
     */
    private DrawableResProvider mDrawableRes;
    /**
     * Holds the last status passed to setCheckMultiStatus, even when that call returned false; -1
     * until the first call.
     */
    private int mCurrentCheckMultiStatus = -1;

    /**
     * Once set by setCheckMultiStatus or setCheckMultiStatusChangeListener, toggle() does nothing,
     * so clicks stop flipping the state and changes come only through setChecked and
     * setCheckMultiStatus.
     */
    private boolean mSkipToggle;
    private OnCheckedMultiStatusChangeListener mOnCheckedMultiStatusChangeListener;

    /**
     * When true, setCheckDrawable leaves the background in place instead of clearing it.
     */
    private boolean mHasCustomBackground;
    /**
     * When true, onVisibilityChanged does not re-apply system colours, so a button drawable
     * supplied by the caller is left alone.
     */
    private boolean mHasCustomBtnDrawable;

    public VCheckBox(Context context) {
        this(context, null);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Falls back to the VCheckBox_Default style so the styled attributes always have a source even
     * without layout attributes.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VCheckBox_Default);
    }

    /**
     * Compared by value in showSysCheckBoxDrawable and initDrawableRes; any value other than
     * COMPAT_LATEST and COMPAT_TO_ROM11 follows the merged-version rule.
     */
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;

    /**
     * All later resource lookups use mContext, the context returned by ResMapManager.byRomVer,
     * rather than the context given to super; initView recycles the typed array on both paths.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = ResMapManager.byRomVer(context);
        TypedArray ta = ResMapManager.obtainTypedArray(mContext, attrs, R.styleable.VCheckBox_Style, defStyleAttr, defStyleRes);
        int typeId = ta.getInt(R.styleable.VCheckBox_Style_type_id, TYPE_ALL_NONE);
        initView(mContext, typeId, defStyleRes, ta);
    }

    /**
     * Leaves the compat type unknown, so the platform version check decides which path is used.
     */
    public VCheckBox(Context context, int typeId) {
        this(context, typeId, COMPAT_UNKNOWN);
    }

    /**
     * No layout attributes, so only the default style can supply attributes, including a compat
     * type that would replace compatType.
     */
    public VCheckBox(Context context, int typeId, int compatType) {
        super(context, null, 0, R.style.VCheckBox_Default);
        mContext = ResMapManager.byRomVer(context);
        mCompatToRom = compatType;
        TypedArray ta = ResMapManager.obtainTypedArray(mContext, null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        initView(mContext, typeId, R.style.VCheckBox_Default, ta);
    }

    /**
     * The order matters: the compat type and global-theme flag must be known before
     * showSysCheckBoxDrawable decides the path, and on the custom path mDrawableRes must exist
     * before readDrawable and updateColor index into it.
     */
    private void initView(Context context, int typeId, int defStyleRes, TypedArray ta) {
        mCurrentStyleId = defStyleRes;
        mCurrentTypeId = typeId;
        //1.读取用户设置的兼容类型，mShowSysCheckBox 为true时后续显示系统CheckBox
        if (ta.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            mCompatToRom = ta.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, COMPAT_UNKNOWN);
        }

        //2.判断是否被 globalTheme 劫持
        mIsApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(mContext);

        //3.综合1、2判断是否需要显示系统CheckBox
        mShowSysCheckBox = showSysCheckBoxDrawable();

        if (!mShowSysCheckBox) {
            DebugLog.info(TAG, "show VCheckBox_vcheckbox_5.0.0.2");
            //1. 初始化System.drawable.selector资源
            initDrawableRes();
            //2. readAttrs
            //2.1 VCheckBox_Style_checkbox_follow_sys_color
            if (ta.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                mFollowSystemColor = ta.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, mFollowSystemColor);
            }
            //2.2 VCheckBox_Background
            {
                // Frame and tick below follow the same pattern. If the attribute value equals the
                // built-in resource colour, the default comes from the override key instead and no
                // resource id is kept; otherwise the value is kept and its resource id is stored
                // for resetDefaultColor.
                int defaultColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_background_color_rom13_5);
                if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                    mDefaultCheckBackgroundColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, defaultColor);
                }
                if (mDefaultCheckBackgroundColor == defaultColor) {
                    // Unlike frame and tick, the background falls back to the theme accent colour
                    // rather than to the built-in resource colour.
                    mDefaultCheckBackgroundColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, ThemeIconUtils.getThemeAccentColor(mContext));
                } else {
                    // getResourceId returns 0 when the attribute held a literal colour rather than
                    // a resource reference, in which case resetDefaultColor takes the override
                    // branch.
                    mDefaultCheckBackgroundColorResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
                }
                mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;
            }
            //2.3 VCheckBox_Frame
            {
                int defaultColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_frame_color_rom13_5);
                if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                    mDefaultCheckFrameColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, defaultColor);
                }
                if (mDefaultCheckFrameColor == defaultColor) {
                    mDefaultCheckFrameColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_FRAME_COLOR, defaultColor);
                } else {
                    mDefaultCheckFrameColorResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
                }
                mCurrentCheckFrameColor = mDefaultCheckFrameColor;
            }
            //2.4 VCheckBox_Tick
            {
                int defaultColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
                if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                    mDefaultCheckTickColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, defaultColor);
                }
                if (mDefaultCheckTickColor == defaultColor) {
                    mDefaultCheckTickColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_TICK_COLOR, defaultColor);
                } else {
                    mDefaultCheckTickColorResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
                }
                mCurrentCheckTickColor = mDefaultCheckTickColor;
            }
            // Recycled after the last attribute read; the typed array must not be used after this
            // line.
            ta.recycle();
            //3. 读取原始的未着色的的Drawable
            readDrawable();
            //4. 为Drawable着色
            updateColor();

            // Passes this as the ThemeIconUtils.ThemeColorCallback; the overridden callback
            // methods below are where current colours are set and the mark is rebuilt.
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
            // Snapshot compared in onDraw to decide whether the cached StaticLayout is stale.
            mPrevText = getText();
            logInfo("after initOrFillCheckBoxDrawable");
        } else {
            DebugLog.info(TAG, "ShowSysCheckBox_vcheckbox_5.0.0.2");
            // The system path never uses the colour attributes, so the array is recycled at once.
            ta.recycle();
            Drawable sysCheckBox = getSysCheckDrawable();
            if (sysCheckBox != null) {
                setButtonDrawable(sysCheckBox);
            }
            // Tint and background are cleared so the stock drawable shows its own colours; if no
            // drawable was found the button drawable from the style stays, but mCurrentDrawable is
            // null.
            setButtonTintList(null);
            setBackground(null);
            mCurrentDrawable = sysCheckBox;
        }
        VersionReporter.report(this, "5.0.0.2");
    }

    /**
     * Replaces the default placement of the button drawable. From API 23 the public getter is
     * used; earlier, a private superclass field is read by reflection, and any failure leaves
     * drawable null, so nothing at all is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable = getButtonDrawable();
        } else {
            try {
                @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.widget.CompoundButton");
                //noinspection JavaReflectionMemberAccess
                Field f = clazz.getDeclaredField("mButtonDrawable");
                f.setAccessible(true);
                drawable = (Drawable) f.get(this);
            } catch (Exception ignored) {
            }
        }
        if (drawable != null) {
            // Only the vertical gravity bits choose the branch; horizontal placement is decided in
            // drawButtonDrawable.
            int absoluteGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int drawableHeight = drawable.getIntrinsicHeight();
            int drawableWidth = drawable.getIntrinsicWidth();

            int top = 0;
            switch (absoluteGravity) {
                case Gravity.CENTER_VERTICAL:
                    if (!TextUtils.isEmpty(getText())) {
                        // Multi-line text in a view taller than the mark: the mark is pinned to
                        // the first line and the text is drawn by hand. Example: ascent -28, top
                        // -32 and paddingTop 8 give top = 4 + 8 = 12; a negative result is clamped
                        // to 0.
                        if (getHeight() > drawableHeight && getLineCount() > 1) {
                            final TextPaint paint = getPaint();
                            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                            top = Math.max(fontMetricsInt.ascent - fontMetricsInt.top + getPaddingTop(), 0);
                            drawButtonDrawable(canvas, drawable, drawableHeight, drawableWidth, top);
                            // Text width excludes both paddings and the mark, e.g. 400 - 16 - 16 -
                            // 72 = 296 pixels.
                            int width = getWidth() - getPaddingStart() - getPaddingEnd() - drawableWidth;

                            // The shared TextPaint gets the current text colour and size before
                            // the layout is built, so the hand-drawn text matches what
                            // super.onDraw would paint.
                            if (mTextStaticLayout == null || !getText().equals(mPrevText)) {
                                paint.setColor(getCurrentTextColor());
                                paint.setTextSize(getTextSize());
                                mTextStaticLayout = new StaticLayout(getText().toString(),
                                        paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                            }

                            if (mTextStaticLayout != null) {
                                // In LTR the text starts after the start padding plus the mark; in
                                // RTL the mark sits at the right edge, so only the end padding is
                                // used as the shift.
                                int textMargin = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getPaddingEnd() : drawableWidth + getPaddingStart();
                                canvas.save();
                                canvas.translate(textMargin, 0f);
                                mTextStaticLayout.draw(canvas);
                                canvas.restore();
                            }
                            // Returning here skips super.onDraw, which would otherwise draw the
                            // text and button a second time.
                            return;
                        }
                    }
                    // Single-line or short content is centred, e.g. height 120 and drawable 72
                    // give top 24; the case then falls through to BOTTOM, whose override only
                    // applies when gravity really is bottom.
                    top = (getHeight() - drawableHeight) / 2;
                    //fall
                case Gravity.BOTTOM:
                    if (absoluteGravity == Gravity.BOTTOM) {
                        top = getHeight() - drawableHeight;
                    }

                    // With text, super.onDraw lays out both mark and text and the computed top is
                    // unused; without text the mark alone is drawn at top.
                    if (!TextUtils.isEmpty(getText())) {
                        super.onDraw(canvas);
                    } else {
                        drawButtonDrawable(canvas, drawable, drawableHeight, drawableWidth, top);
                    }
                    break;
                // Top gravity and no vertical gravity keep top at 0.
                default:
                    if (!TextUtils.isEmpty(getText())) {
                        super.onDraw(canvas);
                    } else {
                        drawButtonDrawable(canvas, drawable, drawableHeight, drawableWidth, top);
                    }
            }
        }
    }

    /**
     * Only an exact Gravity.CENTER centres the mark and text together, e.g. (400 - 72 - 0) / 2 =
     * 164 for an empty label; any other gravity pins the mark to the start edge, which is the
     * right edge in RTL.
     */
    private void drawButtonDrawable(Canvas canvas, Drawable drawable, int drawableHeight, int drawableWidth, int top) {
        final int bottom = top + drawableHeight;
        int left, right;
        if (getGravity() == Gravity.CENTER) {
            left = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
            right = left + drawable.getIntrinsicWidth();
        } else {
            final int layoutDirection = getLayoutDirection();
            left = layoutDirection == View.LAYOUT_DIRECTION_RTL ? getWidth() - drawableWidth : 0;
            right = layoutDirection == View.LAYOUT_DIRECTION_RTL ? getWidth() : drawableWidth;
        }
        // The background only receives the same bounds and is not drawn here, so it lines up with
        // the mark when the view draws it.
        drawable.setBounds(left, top, right, bottom);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(left, top, right, bottom);
        }
        drawable.draw(canvas);

    }

    /**
     * Each time the view becomes visible, system colours are applied again, unless the system
     * drawable or a caller-supplied button drawable is in use.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logInfo("onVisibilityChanged visibility:" + visibility);
        //变为可见时重新应用系统颜色
        if (!mShowSysCheckBox && visibility == View.VISIBLE && mFollowSystemColor && !mHasCustomBtnDrawable) {
            ThemeIconUtils.applySystemColors(mContext, true, this);
        }
    }


    /**
     * 设置是否跟随系统颜色
     *
     * @param followSystemColor followSystemColor
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        logInfo("setFollowSystemColor");
        // Ignored on the system path, so the flag keeps its initial value there.
        if (!mShowSysCheckBox) {
            mFollowSystemColor = followSystemColor;
            ThemeIconUtils.applySystemColors(mContext, followSystemColor, this);
        }
    }

    /**
     * The current colours must already be set before this runs. The static drawables and their
     * disabled copies are recoloured first, then any loaded animations, and finally a new selector
     * is built and installed on every call.
     */
    private void updateColor() {
        if (mShowSysCheckBox) {
            return;
        }
        //更新DrawableSelector着色
        updateDrawableColorRes(mDrawableRes.getOnDrawableColorFlags()[mCurrentTypeId], mDrawableRes.getOffDrawableColorFlags()[mCurrentTypeId]);
        //更新Anim着色
        updateAnimDrawableColorRes(mDrawableRes.getOnAnimPathColorFlags()[mCurrentTypeId], mDrawableRes.getOnAnimTargetColorFlags()[mCurrentTypeId],
                mDrawableRes.getOffAnimPathColorFlags()[mCurrentTypeId], mDrawableRes.getOffAnimTargetColorFlags()[mCurrentTypeId]);
        //组装最终的Drawable
        assembleCheckDrawable(mCurrentTypeId);
    }

    /**
     * 切换CheckBox类型
     *
     * @param type type
     */
    public void changeCheckBoxType(int type) {
        // An unchanged type returns early, so no drawables are reloaded and no selector is
        // rebuilt.
        if (mShowSysCheckBox) {
            return;
        }
        if (this.mCurrentTypeId == type) {
            return;
        }
        this.mCurrentTypeId = type;
        //读取原始的未着色的的Drawable
        readDrawable();
        // Dropping the cached animations makes the next qualifying setChecked load the new type's
        // animations; until then the selector built by updateColor has no transitions.
        mCheckOnAnim = null;
        mCheckOffAnim = null;
        //更新Drawable着色
        updateColor();
    }

    /**
     * 组装最终的Drawable
     */
    private void assembleCheckDrawable(int type) {
        // With the animations still null (before lazy loading, or after a type change)
        // setCheckDrawable builds a selector without transitions.
        Drawable checkOnNormal = mCheckOnNormal;
        Drawable checkOffNormal = mCheckOffNormal;
        Drawable checkOnDisable = mCheckOnDisable;
        Drawable checkOffDisable = mCheckOffDisable;
        //animator 6.0版本才支持
        Drawable checkOnAnim = mCheckOnAnim;
        Drawable checkOffAnim = mCheckOffAnim;
        setCheckDrawable(checkOnNormal, checkOffNormal, checkOnDisable, checkOffDisable, checkOnAnim, checkOffAnim);
    }

    /**
     * Builds a map from path name to current colour for each true flag and hands it to
     * SvgColorUtils.replaceColors. Example: flags {true, false, true, false} recolour
     * CHECK_BOX_BACKGROUND and CHECK_BOX_TICK only. Callers check the flag array for null first.
     */
    private void updateCheckDrawableColor(Drawable drawableSvg, boolean[] colorFlags) {
        final HashMap<String, Integer> svgElementColorMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_1_INDEX]) {
            svgElementColorMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor);
        }
        SvgColorUtils.replaceColors(drawableSvg, svgElementColorMap);
        svgElementColorMap.clear();
    }

    /**
     * Same mapping as the static version, but applied through replaceAnimatedColors on an animated
     * drawable; a null flag array is ignored.
     */
    private void updateCheckAnimatorColorByPathName(Drawable drawable, boolean[] colorFlags) {
        if (colorFlags == null) {
            return;
        }
        final HashMap<String, Integer> svgElementColorMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_INDEX]) {
            svgElementColorMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_1_INDEX]) {
            svgElementColorMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor);
        }
        SvgColorUtils.replaceAnimatedColors(drawable, svgElementColorMap);
        svgElementColorMap.clear();
    }

    /**
     * Each entry pairs two colours in the order replaceAnimatorColors takes them: background with
     * frame, frame with background, and tick with itself. The second tick path never gets an
     * entry.
     */
    private void updateCheckAnimatorColorTargetName(Drawable drawable, boolean[] colorFlags) {
        final HashMap<String, Pair<Integer, Integer>> filterColorMap = new HashMap<>();
        if (colorFlags[BACKGROUND_PATH_TARGET_NAME_INDEX]) {
            filterColorMap.put(BACKGROUND_PATH_TARGET_NAME,
                    new Pair<>(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor));
        }
        if (colorFlags[FRAME_PATH_TARGET_NAME_INDEX]) {
            filterColorMap.put(FRAME_PATH_TARGET_NAME,
                    new Pair<>(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor));
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_INDEX]) {
            filterColorMap.put(TICK_PATH_TARGET_NAME,
                    new Pair<>(mCurrentCheckTickColor, mCurrentCheckTickColor));
        }
        if (colorFlags[TICK_PATH_TARGET_NAME_1_INDEX]) {
            //第二个对勾路径不做animator着色
        }
        SvgColorUtils.replaceAnimatorColors(drawable, filterColorMap);
        filterColorMap.clear();
    }

    //***************************************************************************************
    //***************************************读取未着色的Drawable********************************
    //***************************************************************************************
    private void readAnimDrawableRes(int[] drawableResIds) {
        // Reads resource slots 2 and 3 of the type's row; together with updateAnimDrawableColorRes
        // these are the first two steps of loadAnimRes.
        mCheckOnAnim = SvgColorUtils.loadAnimatedVector(mContext, mCurrentStyleId, drawableResIds[ANIMAL_ON_RES_INDEX]);
        mCheckOffAnim = SvgColorUtils.loadAnimatedVector(mContext, mCurrentStyleId, drawableResIds[ANIMAL_OFF_RES_INDEX]);
    }

    /**
     * Each of the four flag arrays is applied only when it and the matching animation both exist;
     * the first two target mCheckOnAnim, the last two mCheckOffAnim.
     */
    private void updateAnimDrawableColorRes(boolean[] colPathTypeChangeColorDNightOn,
                                            boolean[] onTypeChangeColorDNightOn,
                                            boolean[] colPathTypeChangeColorDNightOff,
                                            boolean[] offTypeChangeColorDNightOff) {
        if (colPathTypeChangeColorDNightOn != null && mCheckOnAnim != null) {
            updateCheckAnimatorColorByPathName(mCheckOnAnim, colPathTypeChangeColorDNightOn);
        }
        if (onTypeChangeColorDNightOn != null && mCheckOnAnim != null) {
            updateCheckAnimatorColorTargetName(mCheckOnAnim, onTypeChangeColorDNightOn);
        }
        if (colPathTypeChangeColorDNightOff != null && mCheckOffAnim != null) {
            updateCheckAnimatorColorByPathName(mCheckOffAnim, colPathTypeChangeColorDNightOff);
        }
        if (offTypeChangeColorDNightOff != null && mCheckOffAnim != null) {
            updateCheckAnimatorColorTargetName(mCheckOffAnim, offTypeChangeColorDNightOff);
        }
    }

    /**
     * The disabled copies are derived before any recolouring, and updateDrawableColorRes recolours
     * each copy separately, so the disabled states follow colour changes with reduced alpha.
     */
    private void readDrawableRes(int[] drawableResIds) {
        mCheckOnNormal = SvgColorUtils.loadVectorDrawable(mContext,
                mCurrentStyleId,
                drawableResIds[NORMAL_ON_RES_INDEX]);
        //设置disable状态下的透明度，后续 mCheckOnDisable 和 mCheckOffDisable 会使用来生成Svg更新Color
        mCheckOnDisable = SvgColorUtils.withAlpha(mCheckOnNormal, DRAWABLE_DISABLE_ALPHA);

        mCheckOffNormal = SvgColorUtils.loadVectorDrawable(mContext,
                mCurrentStyleId,
                drawableResIds[NORMAL_OFF_RES_INDEX]);
        //设置disable状态下的透明度，后续 mCheckOnDisable 和 mCheckOffDisable 会使用来生成Svg更新Color
        mCheckOffDisable = SvgColorUtils.withAlpha(mCheckOffNormal, DRAWABLE_DISABLE_ALPHA);
    }

    /**
     * Null flags for a type leave its drawables uncoloured; the on pair and off pair are checked
     * independently.
     */
    private void updateDrawableColorRes(boolean[] typeChangeColorOnDrawableColorDNigh,
                                        boolean[] typeChangeColorOffDrawableColorDNigh) {
        if (typeChangeColorOnDrawableColorDNigh != null && mCheckOnNormal != null) {
            updateCheckDrawableColor(mCheckOnNormal, typeChangeColorOnDrawableColorDNigh);
            updateCheckDrawableColor(mCheckOnDisable, typeChangeColorOnDrawableColorDNigh);
        }
        if (typeChangeColorOffDrawableColorDNigh != null && mCheckOffNormal != null) {
            updateCheckDrawableColor(mCheckOffNormal, typeChangeColorOffDrawableColorDNigh);
            updateCheckDrawableColor(mCheckOffDisable, typeChangeColorOffDrawableColorDNigh);
        }
    }

    /**
     * Always reloads from resources, so any earlier recolouring of the cached drawables is
     * discarded.
     */
    private void readDrawable() {
        //读取原始的未着色的的Drawable
        int[] drawableResIds = mDrawableRes.getDrawableResIds()[mCurrentTypeId];
        readDrawableRes(drawableResIds);
    }

    /**
     * Reads colour attributes only from the given style resource, resolved through mContext; only
     * attributes present replace the defaults, and the stored resource ids are not touched.
     */
    @Deprecated
    public void changeCheckBoxColor(Context context, int defStyleRes, int defStyleAttr) {
        if (mShowSysCheckBox) {
            return;
        }
        TypedArray ta = ResMapManager.obtainTypedArray(mContext, null, R.styleable.VCheckBox_Style, 0, defStyleRes);
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
            mDefaultCheckBackgroundColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, mDefaultCheckBackgroundColor);
        }
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
            mDefaultCheckFrameColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, mDefaultCheckFrameColor);
        }
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
            mDefaultCheckTickColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, mDefaultCheckTickColor);
        }
        ta.recycle();
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    /**
     * A selector is built only when all four static drawables are present; otherwise the button
     * drawable and mCurrentDrawable stay as they were. Animations are used only as a pair.
     */
    public void setCheckDrawable(Drawable checkOnNormal, Drawable checkOffNormal, Drawable checkOnDisable,
                                 Drawable checkOffDisable, Drawable checkOnAnim, Drawable checkOffAnim) {
        ArrayList<Drawable> states = new ArrayList<>();
        ArrayList<Drawable> animators = new ArrayList<>();
        if (checkOffAnim != null && checkOnAnim != null) {
            animators.add(checkOffAnim);
            animators.add(checkOnAnim);
        }
        AnimatedStateListDrawable checkDrawable = null;
        if (checkOnNormal != null && checkOffNormal != null && checkOnDisable != null && checkOffDisable != null) {
            states.add(checkOnNormal);
            states.add(checkOffNormal);
            states.add(checkOnDisable);
            states.add(checkOffDisable);
            if (animators.isEmpty()) {
                checkDrawable = CreateAnimatedSelector(states, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                checkDrawable = CreateAnimatedSelector(states, null);
                // This selector has no transitions, so the next setChecked loads and adds them.
                mCheckOnAnim = null;
                mCheckOffAnim = null;
            } else {
                checkDrawable = CreateAnimatedSelector(states, animators);
            }
        }
        if (checkDrawable != null) {
            setButtonDrawable(checkDrawable);
            setButtonTintList(null);
            // The background is kept when it was set through setVBackgroundDrawable.
            if (!mHasCustomBackground) {
                setBackground(null);
            }
            mCurrentDrawable = checkDrawable;
        }
        states.clear();
        animators.clear();
    }

    /**
     * states 依次为：选中、未选中、选中不可用、未选中不可用；animators 依次为：取消选中动画、选中动画
     */
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> states, ArrayList<Drawable> animators) {
        // Only the two enabled states get keyframe ids, 1 for checked and 2 for unchecked, so
        // transitions run only between enabled states. States are matched in insertion order and
        // the first match wins. Animators must be AnimatedVectorDrawable or the cast throws.
        AnimatedStateListDrawable selector = new AnimatedStateListDrawable();
        if (states != null && !states.isEmpty()) {
            selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, states.get(0), 1);
            selector.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, states.get(1), 2);
            selector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                    -android.R.attr.state_window_focused}, states.get(2));
            selector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                    -android.R.attr.state_window_focused}, states.get(3));
            selector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                    android.R.attr.state_focused}, states.get(2));
            selector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                    android.R.attr.state_focused}, states.get(3));
            selector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, states.get(3));
            selector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, states.get(2));
        }
        if (animators != null && !animators.isEmpty()) {
            // Transition 1 to 2, checked to unchecked, uses animators[0]; transition 2 to 1 uses
            // animators[1], matching loadAnimRes.
            selector.addTransition(1, 2, (AnimatedVectorDrawable) animators.get(0), false);
            selector.addTransition(2, 1, (AnimatedVectorDrawable) animators.get(1), false);
        }
        return selector;
    }

    /**
     * Applies the follow flag, which also re-runs colour application, then makes sure animations
     * are loaded before returning the current drawable.
     */
    public Drawable getDrawable(boolean followSystemColor) {
        if (!mShowSysCheckBox) {
            setFollowSystemColor(followSystemColor);
            if (mCheckOnAnim == null) {
                loadAnimRes();
            }
        }
        return mCurrentDrawable;
    }

    @Override
    public void setViewDefaultColor() {
        logInfo("setViewDefaultColor");
        if (mCurrentCheckBackgroundColor != mDefaultCheckBackgroundColor ||
                mCurrentCheckFrameColor != mDefaultCheckFrameColor ||
                mCurrentCheckTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;
            mCurrentCheckFrameColor = getCurrentCheckFrameColor(mDefaultCheckFrameColor);
            mCurrentCheckTickColor = mDefaultCheckTickColor;
            updateColor();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float version) {
        int systemColor = ThemeIconUtils.getSystemPrimaryColor();
        // 滑块对勾使用XML文件中color的值，配置文件中color已适配，不需要根据系统版本区分
        mCurrentCheckTickColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        logInfo("setSystemColorRom13AndLess");
        //只有在颜色值改变后才会刷新
        if (!((mCurrentCheckBackgroundColor == systemColor) && (mCurrentCheckFrameColor == mDefaultCheckFrameColor) && (mCurrentCheckTickColor == mDefaultCheckTickColor))) {
            mCurrentCheckBackgroundColor = systemColor;
            mCurrentCheckFrameColor = getCurrentCheckFrameColor(mDefaultCheckFrameColor);
            updateColor();
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        int newBackGroundColor = colors[2];
        int newFrameColor = colors[11];
        logInfo("setSystemColorByDayModeRom14");
        int newTickColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        mCurrentCheckTickColor = newTickColor;
        if (!((mCurrentCheckBackgroundColor == newBackGroundColor) && (mCurrentCheckFrameColor == newFrameColor) && (newTickColor == mDefaultCheckTickColor))) {
            mCurrentCheckBackgroundColor = newBackGroundColor;
            mCurrentCheckFrameColor = getCurrentCheckFrameColor(newFrameColor);
            updateColor();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        int newBackGroundColor = colors[1];
        int newFrameColor = colors[7];
        logInfo("setSystemColorNightModeRom14");
        int newTickColor = ColorResUtils.getColor(mContext, ThemeIconUtils.isNightModeColors(colors) ? R.color.torviria_selection_checkbox_tick_color_night_rom14_0 : R.color.torviria_selection_checkbox_tick_color_rom13_5);
        mCurrentCheckTickColor = newTickColor;
        if (!((mCurrentCheckBackgroundColor == newBackGroundColor) && (mCurrentCheckFrameColor == newFrameColor) && (newTickColor == mDefaultCheckTickColor))) {
            mCurrentCheckBackgroundColor = newBackGroundColor;
            mCurrentCheckFrameColor = getCurrentCheckFrameColor(newFrameColor);
            updateColor();
        }
    }

    /**
     * Frame and tick setters below work the same way: only the default changes here, and
     * applySystemColors decides which current colours result and whether the mark is rebuilt.
     */
    public void setCheckBackgroundColor(int color) {
        logInfo("setCheckBackgroundColor");
        if (!mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = color;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    public void setCheckFrameColor(int color) {
        if (!mShowSysCheckBox) {
            this.mDefaultCheckFrameColor = color;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    public void setCheckTickColor(int color) {
        if (!mShowSysCheckBox) {
            this.mDefaultCheckTickColor = color;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * The global-theme bitmaps are tried only for the dialog type when a global theme is active;
     * any exception there is logged and the name lookup runs instead. getIdentifier returns 0 for
     * an unknown name, which leads to a null result.
     */
    private Drawable getSysCheckDrawable() {
        Drawable globalThemeDrawable = null;
        if (mIsApplyGlobalTheme && mCurrentTypeId == TYPE_ALL_NONE_DIALOG) {
            try {
                globalThemeDrawable = createGlobalThemeDrawable();
            } catch (Exception e) {
                DebugLog.error(TAG, "getSysCheckDrawable error = " + e.toString());
            }
        }
        if (globalThemeDrawable == null) {
            int resourceId = 0;
            //查找有选中区域背景的btn_check_light资源
            resourceId = mContext.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            if (resourceId == 0) {
                //当找不到有选中区域背景的btn_check_light时，直接查找btn_check_light
                resourceId = mContext.getResources().getIdentifier("btn_check", "drawable", "vivo");
            }
            globalThemeDrawable = resourceId > 0 ? mContext.getDrawable(resourceId) : null;
        }
        return globalThemeDrawable;
    }

    /**
     * The four drawables are looked up by name through NightModeUtils.getGlobalIdentifier; only
     * when all four are present is a selector built, and it has no transitions.
     */
    private StateListDrawable createGlobalThemeDrawable() {
        int btnCheckOnNormalResId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_on_normal_light",
                "drawable", "vivo");
        Drawable btnCheckOnNormalDrawable = getGlobalThemeScaleDrawable(btnCheckOnNormalResId);
        int btnCheckOffNormalResId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_off_normal_light",
                "drawable", "vivo");
        Drawable btnCheckOffNormalDrawable = getGlobalThemeScaleDrawable(btnCheckOffNormalResId);
        int btnCheckOnDisableResId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_on_disable_light",
                "drawable", "vivo");
        Drawable btnCheckOnDisableDrawable = getGlobalThemeScaleDrawable(btnCheckOnDisableResId);
        int btnCheckOffDisableResId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_off_disable_light",
                "drawable", "vivo");
        Drawable btnCheckOffDisableDrawable = getGlobalThemeScaleDrawable(btnCheckOffDisableResId);
        StateListDrawable globalThemeDrawable = null;
        if (btnCheckOnNormalDrawable != null
                && btnCheckOffNormalDrawable != null
                && btnCheckOnDisableDrawable != null
                && btnCheckOffDisableDrawable != null) {
            ArrayList<Drawable> states = new ArrayList<>();
            states.add(btnCheckOnNormalDrawable);
            states.add(btnCheckOffNormalDrawable);
            states.add(btnCheckOnDisableDrawable);
            states.add(btnCheckOffDisableDrawable);
            globalThemeDrawable = CreateAnimatedSelector(states, null);
        }
        return globalThemeDrawable;
    }

    /**
     * 用于获取globalTheme劫持的Drawable并根据ui标注大小进行缩放
     */
    public Drawable getGlobalThemeScaleDrawable(int resId) {
        //ui标注为24dp
        int drawableSize = DensityUtils.dp2Px(24.0F);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        Matrix matrix = new Matrix();
        float scaleX = drawableSize * 1.0f / bitmap.getWidth();
        float scaleY = drawableSize * 1.0f / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(mContext.getResources(), resizeBitmap);
    }

    /**
     * Sets two defaults at once so applySystemColors runs once instead of twice.
     */
    public void setCheckBackgroundAndFrameColor(int defaultBackColor, int defaultFrameColor) {
        logInfo("setCheckBackgroundAndFrameColor");
        if (!mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = defaultBackColor;
            this.mDefaultCheckFrameColor = defaultFrameColor;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundAndTickColor(int defaultBackColor, int defaultTickColor) {
        logInfo("setCheckBackgroundAndTickColor");
        if (!mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = defaultBackColor;
            this.mDefaultCheckTickColor = defaultTickColor;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundFrameTickColor(int defaultBackColor, int defaultFrameColor, int defaultTickColor) {
        logInfo("setCheckBackgroundFrameTickColor");
        if (!mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = defaultBackColor;
            this.mDefaultCheckFrameColor = defaultFrameColor;
            this.mDefaultCheckTickColor = defaultTickColor;
            ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 显示系统CheckBox的情况：
     * 1.被 globalTheme 劫持时使用系统CheckBox</p>
     * 2.用户未设置 COMPAT_TO_ROM11 或 COMPAT_LATEST 时，mergedRom 低于13使用系统CheckBox</p>
     * 3.用户设置mCompatToRom为COMPAT_TO_ROM11时，rom 低于13使用系统CheckBox</p>
     * 4.用户设置mCompatToRom为COMPAT_LATEST时，不读取系统CheckBox</p>
     *
     * @return true：显示系统CheckBox，false：显示VCheckBox
     */
    private boolean showSysCheckBoxDrawable() {
        boolean showSysCheckBox;
        if (mIsApplyGlobalTheme) {
            showSysCheckBox = true;
            DebugLog.info(TAG, "user has set GlobalTheme flag");
        } else if (mCompatToRom == COMPAT_TO_ROM11 || mCompatToRom == COMPAT_LATEST) {
            if (mCompatToRom == COMPAT_LATEST) {
                showSysCheckBox = false;
                DebugLog.info(TAG, "user set COMPAT_LATEST");
            } else {
                showSysCheckBox = RomVersionUtils.getRomVersion() < 13.0f;
                if (showSysCheckBox) {
                    DebugLog.info(TAG, "user set COMPAT_TO_ROM11");
                }
            }
        } else {
            showSysCheckBox = RomVersionUtils.getMergedRomVersion(mContext) < 13.0f;
            if (showSysCheckBox) {
                DebugLog.info(TAG, "compat to mergedRom");
            }
        }
        return showSysCheckBox;
    }

    /**
     * Returns -1 on the system path, where the type does not affect the drawable.
     */
    public int getCurrentTypeId() {
        return mShowSysCheckBox ? -1 : mCurrentTypeId;
    }

    public boolean isShowSysCheckBox() {
        return mShowSysCheckBox;
    }

    /**
     * A non-null drawable marks the button as custom, so onVisibilityChanged stops re-applying
     * system colours.
     */
    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        mHasCustomBtnDrawable = drawable != null;
    }

    /**
     * @param drawable
     * @param hasCustomBtnDrawable 若设置该值为 false，则可在其他地方重新添加 ButtonDrawable 的SP自动着色功能
     */
    public void setVButtonDrawable(Drawable drawable, boolean hasCustomBtnDrawable) {
        super.setButtonDrawable(drawable);
        mHasCustomBtnDrawable = hasCustomBtnDrawable;
    }

    /**
     * A non-null drawable marks the background as custom, so setCheckDrawable will no longer clear
     * it.
     */
    public void setVBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        mHasCustomBackground = drawable != null;
    }

    /**
     * @param drawable
     * @param hasCustomBackground 若设置该值为 false，则可在其他地方重新添加 BackgroundDrawable 的SP自动着色功能
     */
    public void setVBackgroundDrawable(Drawable drawable, boolean hasCustomBackground) {
        super.setBackgroundDrawable(drawable);
        mHasCustomBackground = hasCustomBackground;
    }

    public void disableAccessibilityNodeInfo(boolean disable) {
        mDisableAccessibility = disable;
    }


    /**
     * 该接口用于重置VCheckBox默认颜色，若对应颜色值在设置过程中被修改，则可通过该接口重置
     *
     * @param checkBackColor 是否重置勾选框背景颜色
     * @param checkFrameColor 是否重置勾选框边框的颜色
     * @param checkTickColor 是否重置对号颜色
     * @param checkTextColor 是否重置文本颜色
     */
    public void resetDefaultColor(Context context,boolean checkBackColor, boolean checkFrameColor, boolean checkTickColor, boolean checkTextColor) {
        // Configuration.isNightModeActive() exists only from API 30, hence the version guard.
        if (CHECKBOX_DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int uiMode = context.getResources().getConfiguration().uiMode;
            DebugLog.debug(TAG, "resetDefaultColor uiMode:" + uiMode + " night: " + context.getResources().getConfiguration().isNightModeActive());
        }

        if (checkBackColor) {
            if (mDefaultCheckBackgroundColorResId != 0) {
                mDefaultCheckBackgroundColor = ColorResUtils.getColor(mContext, mDefaultCheckBackgroundColorResId);
            } else {
                mDefaultCheckBackgroundColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, ThemeIconUtils.getThemeAccentColor(mContext));
            }
        }

        if (checkFrameColor) {
            if (mDefaultCheckFrameColorResId != 0) {
                mDefaultCheckFrameColor = ColorResUtils.getColor(mContext, mDefaultCheckFrameColorResId);
            } else {
                int defaultFrameColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_frame_color_rom13_5);
                mDefaultCheckFrameColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_FRAME_COLOR, defaultFrameColor);
            }
        }

        if (checkTickColor) {
            if (mDefaultCheckTickColorResId != 0) {
                mDefaultCheckTickColor = ColorResUtils.getColor(mContext, mDefaultCheckTickColorResId);
            } else {
                int defaultTickColor = ColorResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
                mDefaultCheckTickColor = ThemeIconUtils.getColorOverrideForContext(mContext, TORVIRIA_CHECKBOX_TICK_COLOR, defaultTickColor);
            }
        }

        if (checkTextColor){
            setTextColor(ColorResUtils.getColor(mContext, R.color.torviria_selection_text_color_rom13_5));
        }

        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, this);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mContext != null && mCurrentStyleId != 0 && isEnabled() && hasWindowFocus()) {
            loadAnimRes();
        }
        if (CHECKBOX_DEBUG) {
            DebugLog.debug(TAG, "setChecked:" + checked + " type:" + mCurrentTypeId + " text:" + getText() +
                    " hasWindowFocus():" + hasWindowFocus() + " hash: " + hashCode() + " windowVisible:" + getWindowVisibility() +
                    " visbile:" + getVisibility() + " mAllowLoadAnimWithoutFocus:" + mAllowLoadAnimWithoutFocus);
        }
        super.setChecked(checked);
    }

    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus() || mAllowLoadAnimWithoutFocus;
    }

    /**
     * 主要用于加载svg动画
     */
    private void loadAnimRes() {
        if (mShowSysCheckBox || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (getButtonDrawable() instanceof AnimatedStateListDrawable) {
            AnimatedStateListDrawable buttonDrawable = (AnimatedStateListDrawable) getButtonDrawable();
            if (mCheckOnAnim == null) {
                //读取原始的未着色的的Animator
                int[] drawableResIds = mDrawableRes.getDrawableResIds()[mCurrentTypeId];
                readAnimDrawableRes(drawableResIds);
                //更新Animator着色
                updateAnimDrawableColorRes(mDrawableRes.getOnAnimPathColorFlags()[mCurrentTypeId], mDrawableRes.getOnAnimTargetColorFlags()[mCurrentTypeId],
                        mDrawableRes.getOffAnimPathColorFlags()[mCurrentTypeId], mDrawableRes.getOffAnimTargetColorFlags()[mCurrentTypeId]);

                buttonDrawable.addTransition(2, 1, (AnimatedVectorDrawable) mCheckOnAnim, false);
                buttonDrawable.addTransition(1, 2, (AnimatedVectorDrawable) mCheckOffAnim, false);
            }
        }
        if (CHECKBOX_DEBUG) {
            DebugLog.debug(TAG, "loadAnimRes end type id:" + mCurrentTypeId);
        }
    }

    @Override
    public void toggle() {
        if (!mSkipToggle) {
            super.toggle();
        }
    }

    /**
     * The type pair defines what each checked value means: ALL_NONE gives checked = all and
     * unchecked = none, ALL_PART gives all and part, PART_NONE gives part and none. Example:
     * ALL_NONE unchecked with status 20 switches to PART_NONE, then checks. Unknown statuses and
     * the status already shown return false.
     */
    public boolean setCheckMultiStatus(int checkStatus) {
        mCurrentCheckMultiStatus = checkStatus;
        mSkipToggle = true;
        boolean checkSuccess = true;
        if (CHECKBOX_DEBUG) {
            DebugLog.debug(TAG, "setCheckMultiStatus mCurrentTypeId:" + mCurrentTypeId + " ischeck:" + isChecked() + " checkStatus:" + checkStatus);
        }
        // checkStatus: 10 全选, 20 半选, 30 未选；状态未改变时返回false
        switch (mCurrentTypeId) {
            case TYPE_PART_NONE:
            case TYPE_PART_NONE_PICTURE:
                if (isChecked()) {
                    if (checkStatus == 10) {
                        // The box is already checked, so it is cleared and checked again;
                        // CompoundButton.setChecked does nothing when the value does not change.
                        changeCheckBoxType(mCurrentTypeId == TYPE_PART_NONE ? TYPE_ALL_PART : TYPE_ALL_PART_PICTURE);
                        setChecked(false);
                        setChecked(true);
                    } else if (checkStatus == 20) {
                        checkSuccess = false;
                    } else if (checkStatus == 30) {
                        setChecked(false);
                    } else {
                        checkSuccess = false;
                    }
                } else {
                    if (checkStatus == 10) {
                        changeCheckBoxType(mCurrentTypeId == TYPE_PART_NONE ? TYPE_ALL_NONE : TYPE_ALL_NONE_PICTURE);
                        setChecked(true);
                    } else if (checkStatus == 20) {
                        setChecked(true);
                    } else if (checkStatus == 30) {
                        checkSuccess = false;
                    } else {
                        checkSuccess = false;
                    }
                }
                break;
            case TYPE_ALL_PART:
            case TYPE_ALL_PART_PICTURE:
                if (isChecked()) {
                    if (checkStatus == 10) {
                        checkSuccess = false;
                    } else if (checkStatus == 20) {
                        setChecked(false);
                    } else if (checkStatus == 30) {
                        changeCheckBoxType(mCurrentTypeId == TYPE_ALL_PART_PICTURE ? TYPE_ALL_NONE_PICTURE : TYPE_ALL_NONE);
                        setChecked(false);
                    } else {
                        checkSuccess = false;
                    }
                } else {
                    if (checkStatus == 10) {
                        setChecked(true);
                    } else if (checkStatus == 20) {
                        checkSuccess = false;
                    } else if (checkStatus == 30) {
                        changeCheckBoxType(mCurrentTypeId == TYPE_ALL_PART_PICTURE ? TYPE_PART_NONE_PICTURE : TYPE_PART_NONE);
                        // The same clear-and-set trick in reverse: after the type swap the box is
                        // unchecked, so it is checked first so that setChecked(false) is a real
                        // change.
                        setChecked(true);
                        setChecked(false);
                    } else {
                        checkSuccess = false;
                    }
                }
                break;
            case TYPE_ALL_NONE:
            case TYPE_ALL_NONE_PICTURE:
                if (isChecked()) {
                    if (checkStatus == 10) {
                        checkSuccess = false;
                    } else if (checkStatus == 20) {
                        changeCheckBoxType(mCurrentTypeId == TYPE_ALL_NONE ? TYPE_ALL_PART : TYPE_ALL_PART_PICTURE);
                        setChecked(false);
                    } else if (checkStatus == 30) {
                        setChecked(false);
                    } else {
                        checkSuccess = false;
                    }
                } else {
                    if (checkStatus == 10) {
                        setChecked(true);
                    } else if (checkStatus == 20) {
                        changeCheckBoxType(mCurrentTypeId == TYPE_ALL_NONE ? TYPE_PART_NONE : TYPE_PART_NONE_PICTURE);
                        setChecked(true);
                    } else if (checkStatus == 30) {
                        checkSuccess = false;
                    } else {
                        checkSuccess = false;
                    }
                }
                break;
            // Types with no multi-status meaning, such as the dialog type, always return false and
            // leave the state alone.
            default:
                /**
                 * 主要包含：
                 * {@link #TYPE_ALL_NONE_DIALOG}
                 */
                checkSuccess = false;
                break;
        }
        // The listener hears only successful changes; the stored status is updated even when the
        // call fails.
        if (mOnCheckedMultiStatusChangeListener != null && checkSuccess) {
            mOnCheckedMultiStatusChangeListener.onStatusChanged(this, mCurrentCheckMultiStatus);
        }
        return checkSuccess;
    }

    public int getCurrentCheckMultiStatus() {
        return mCurrentCheckMultiStatus;
    }

    public void setCheckMultiStatusChangeListener(OnCheckedMultiStatusChangeListener listener) {
        // Registering a listener also disables toggle(), so only setCheckMultiStatus and
        // setChecked change the state from then on.
        mSkipToggle = true;
        mOnCheckedMultiStatusChangeListener = listener;
    }

    /**
     * Hook applied to every frame colour assigned by the callbacks; here it returns its input
     * unchanged.
     */
    protected int getCurrentCheckFrameColor(int newFrameColor) {
        return newFrameColor;
    }

    /**
     * A merged version of 14 or above, or COMPAT_LATEST on any version, selects MergedDrawableRes;
     * e.g. COMPAT_LATEST on version 13 still uses it.
     */
    private void initDrawableRes() {
        if ((RomVersionUtils.getMergedRomVersion(mContext) >= 14.0F) || mCompatToRom == COMPAT_LATEST) {
            mDrawableRes = new MergedDrawableRes();
        } else {
            mDrawableRes = new LegacyDrawableRes();
        }
    }

    /**
     * Builds the whole message only when debugging is on, so colour changes can be traced in hex
     * for each instance.
     */
    private void logInfo(String log) {
        if (CHECKBOX_DEBUG) {
            DebugLog.debug(TAG, log + " mCurrentCheckBackgroundColor:" + Integer.toHexString(mCurrentCheckBackgroundColor) +
                    " mDefaultCheckBackgroundColor:" + Integer.toHexString(mDefaultCheckBackgroundColor) +
                    " mCurrentCheckFrameColor:" + Integer.toHexString(mCurrentCheckFrameColor) + " mDefaultCheckFrameColor:" + Integer.toHexString(mDefaultCheckFrameColor) +
                    " mCurrentCheckTickColor:" + Integer.toHexString(mCurrentCheckTickColor) + " mDefaultCheckTickColor:" + Integer.toHexString(mDefaultCheckTickColor) +
                    " mFollowSystemColor:" + mFollowSystemColor + " text:" + getText() + " hash:" + hashCode() + " typeId:" + mCurrentTypeId);
        }
    }

    @Deprecated
    public void showDrawableSize() {
    }

    /**
     * Lets setChecked load animations before the window gains focus, through the hasWindowFocus
     * override.
     */
    public void allowLoadAnimWithoutFocus(boolean allowLoadAnimWithoutFocus) {
        mAllowLoadAnimWithoutFocus = allowLoadAnimWithoutFocus;
    }
}
