/*
 * A toolbar action button that shows one menu item either as an icon or as its title text, and
 * sizes, pads and tints itself by ROM version, view mode and system theme colours. The constructor
 * reads styled attributes into tint and text-colour resource ids, fixes the minimum size and the
 * inset used by view-mode backgrounds, then applies view mode and asks
 * ToolbarDrawableUtils.updateToolbarColors to refresh colours for this view. onMeasure enforces
 * the minimum width and recomputes padding, centring an icon or padding text around an inset
 * background. setCurMenuViewUIMode stores the mode that chooses the background and the branch the
 * colour setters take. Icon animation follows a "really visible" flag built from attach state and
 * the last reported visibility.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.VToolbarInternal;
import androidx.appcompat.widget.drawable.VToolbarInsetDrwable;

import com.torviria.core.shape.ArrayUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.core.shape.ViewModeHelper;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.LottieIconUtils;
import com.torviria.widget.toolbar.ToolbarColorResolver;
import com.torviria.widget.toolbar.ToolbarDrawableUtils;
import com.torviria.widget.toolbar.ToolbarIconResolver;

/**
 * Each ThemeColorCallback method below first resets the icon tint through seteDefaultIconTint or
 * setIconTint, then sets the text colour.
 */
public class VMenuItemView extends Button implements ThemeIconUtils.ThemeColorCallback {
    private static final String TAG = "VMenuItemView";
    private final Context mContext;
    private VMenuItemImpl mItemData;
    private final float mRomversion;
    private final boolean isApplyGlobalTheme;
    private int menuIconTintResId;
    private int mMinWidth;
    private int mMinHeight;
    /**
     * Integer.MAX_VALUE means no custom size; isUseCustomIconSize tests this value, and
     * setMenuCustomIconSize stores a value clamped to mMaxIconSize.
     */
    private int mCustomIconSize = Integer.MAX_VALUE;
    /**
     * The smaller of the minimum width and height, so a custom icon always fits inside the minimum
     * button box.
     */
    private int mMaxIconSize;
    private int mIconSize;
    private int mIconSizeLandstyle;
    /**
     * Reused across measure passes; when an item has neither title nor icon, onMeasure applies
     * whatever this rect held from the previous pass.
     */
    private final Rect toSetPaddingTemp = new Rect();
    // 0: no view mode, 1: text background, 2: stroke background, 3: solid background
    private int mCurMenuViewMode = 0;
    /**
     * Base padding for text items, copied once in init and read by onMeasure.
     */
    private final Rect originPaddingRect = new Rect();
    /**
     * Left and top are stored negative, right and bottom positive, so onMeasure subtracts the
     * first pair and adds the second to enlarge every side by its inset.
     */
    private final Rect viewModeBG_layerInset = new Rect();
    private VToolbar mVToolbar;
    private VToolbarInternal mVToolbarInternal;
    private int defaultTextColorViewModeBgNo_ResId;
    private int defaultTextColorViewModeBgSolid_ResId;
    private ColorStateList defaultViewModeBgColor_value;
    private VToolbarInsetDrwable menuItemViewModeBg_solid;
    private VToolbarInsetDrwable menuItemViewModeBg_stroke;
    /**
     * Holds only the UI_MODE_NIGHT bits of the configuration's uiMode.
     */
    private int mCurrentUiMode_dayNight;
    private boolean isCustomMenuTextColorFolllowSystemColor;

    private boolean isAttach = false;
    private int curVisiability = View.GONE;
    /**
     * Last value handled by invokeRealVisiableChange; compared so animation is only started or
     * stopped on a change.
     */
    private boolean isViewRealVisiable = false;
    /**
     * Whether the caller asked for the icon animation to run; it survives hide and show so the
     * animation can resume.
     */
    private boolean isImageDrawableStart = false;
    /**
     * The drawable last passed to setIcon, which setMenuCustomIconSize resizes and the animation
     * methods drive.
     */
    private Drawable mIcon;

    public VMenuItemView(Context context, VToolbarInternal vToolbarInternal, VMenuItemImpl menuItem) {
        this(context, null, R.attr.vActionButtonStyle, 0, vToolbarInternal, menuItem);
    }

    /**
     * mVToolbarInternal must be assigned before the ROM version is read from it, and init must run
     * before ensureFinishedInflate, because init fills the colour resource ids and sizes that the
     * colour refresh and measuring rely on.
     */
    public VMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbarInternal vToolbarInternal, VMenuItemImpl menuItem) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mItemData = menuItem;
        mContext = context;
        mVToolbarInternal = vToolbarInternal;
        mRomversion = mVToolbarInternal.getRomVersion();
        isApplyGlobalTheme = NightModeUtils.isGlobalThemeEnabled(mContext);
        mCurrentUiMode_dayNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;


        init(attrs, defStyleAttr, defStyleRes);

        ensureFinishedInflate();
        VersionReporter.report(this,"5.0.0.10");
    }

    /**
     * When a is null the method obtains its own array from the default action-button style and
     * recycles it; a caller-supplied array stays owned by the caller, as in init.
     */
    public void loadVToolbarColorFromAttrs(TypedArray a, boolean isNeedrefreshColor) {
        boolean isNeedrecycle = a == null;
        if (isNeedrecycle)
            a = mContext.obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);

        // The icon tint id passes through three resolvers, each of which may replace the id from
        // the step before.
        menuIconTintResId = a.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        menuIconTintResId = ToolbarDrawableUtils.getMenuIconTint(mContext, mRomversion, menuIconTintResId);
        menuIconTintResId = NightModeUtils.resolveGlobalColorRes(mContext, menuIconTintResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");


        defaultTextColorViewModeBgNo_ResId = a.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo, R.color.torviria_vtoolbar_menu_text_color_rom13_5);
        defaultTextColorViewModeBgNo_ResId = ToolbarDrawableUtils.getTextColorResId(defaultTextColorViewModeBgNo_ResId);
        defaultTextColorViewModeBgSolid_ResId = a.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);

        if (isNeedrecycle)
            a.recycle();
        // Colours are refreshed only on request, since during init the sizes and view mode are not
        // set up yet.
        if (isNeedrefreshColor)
            ToolbarDrawableUtils.updateToolbarColors(mContext, getVToolBar(), this);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, defStyleAttr, defStyleRes);
        loadVToolbarColorFromAttrs(a,false);
        // The pair holds width at index 0 and height at index 1, both chosen by ROM version.
        int[] sizes = ToolbarDrawableUtils.getMinSize(mRomversion, mContext);
        mMinWidth = sizes[0];
        mMinHeight = sizes[1];
        setMinWidth(mMinWidth);
        setMinHeight(mMinHeight);
        // For example a 48 by 40 minimum caps custom icon sizes at 40.
        mMaxIconSize = Math.min(mMinWidth, mMinHeight);

        mIconSize = ColorResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_rom13_5);
        mIconSizeLandstyle = ColorResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_landstyle_rom13_5);

        int left_right = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int top = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int bottom = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        // With a start/end padding of 8, top 4 and bottom 6 the inset becomes (-8, -4, 8, 6).
        viewModeBG_layerInset.set(-left_right, -top, left_right, bottom);

        originPaddingRect.set(ToolbarDrawableUtils.getPaddingRect(mRomversion, mContext));

        a.recycle();
        // 按rom版本设置内边距和视图样式
        ColorTintUtils.setViewPadding(this, ToolbarDrawableUtils.getPaddingRect(mVToolbarInternal.getRomVersion()));
        ToolbarDrawableUtils.applyViewStyle(this, mRomversion);
        setIncludeFontPadding(false);
        setVerticalScrollBarEnabled(false);
    }

    private void ensureFinishedInflate() {
        // Turning saving off keeps the framework from saving or restoring this view's state.
        setSaveEnabled(false);
        boolean viewModeEnabled = ViewModeHelper.isViewModeEnabled(mContext, 6);
        ViewModeHelper.applyViewMode(mContext, this, viewModeEnabled ? 5 : 6);
        // Runs after view mode is applied so the first colours match that mode.
        ToolbarDrawableUtils.updateToolbarColors(mContext, getVToolBar(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Text counts as visible only when the item has a non-empty title and no icon.
        boolean textVisible = !TextUtils.isEmpty(mItemData.getTitle()) && mItemData.getIcon() == null;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int oldMeasuredWidth = getMeasuredWidth();
        // AT_MOST caps the target at the offered size, so AT_MOST 30 with a minimum of 48 gives
        // 30, while UNSPECIFIED gives 48.
        final int targetWidth = widthMode == MeasureSpec.AT_MOST
                ?
                Math.min(widthSize, mMinWidth) : mMinWidth;
        // Measures again at an exact width only when the parent did not fix the width and the
        // first result came out narrower than the target.
        if (widthMode != MeasureSpec.EXACTLY && mMinWidth > 0 && oldMeasuredWidth < targetWidth) {
            // 不及mMinWidth，重新测量、
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        int newPaddingStart = 0;
        int newPaddingEnd = 0;
        int newPaddingTop = 0;
        int newPaddingBottom = 0;
        // An icon-only item is centred by equal padding on each side. With a measured size of 48x48
        // and a 24x24 icon, the padding is 12 on all four sides. With no title and no icon,
        // toSetPaddingTemp keeps the values from the previous pass.
        if (!textVisible && mItemData.getIcon() != null) {
            // Uses the bounds setIcon gave the drawable; a 48x48 button with a 24x16 icon yields
            // padding 12 on the sides and 16 on top and bottom.
            int dx = (getMeasuredWidth() - mItemData.getIcon().getBounds().width()) / 2;
            int dy = (getMeasuredHeight() - mItemData.getIcon().getBounds().height()) / 2;
            toSetPaddingTemp.set(dx, dy, dx, dy);
        } else if (textVisible) {
            Drawable background = getBackground();
            if (background instanceof VToolbarInsetDrwable) {
                VToolbarInsetDrwable vToolbarInsetDrwable = (VToolbarInsetDrwable) background;
                // The drawable receives the inset and base padding so it can draw beyond the
                // content area by the same amounts this view adds as padding.
                vToolbarInsetDrwable.setInsetPadding(viewModeBG_layerInset);
                vToolbarInsetDrwable.setViewGropOriginPadding(originPaddingRect);
                // With base padding (12, 0, 12, 0) and inset (-8, -4, 8, 6) the padding becomes
                // (20, 4, 20, 6).
                newPaddingStart = originPaddingRect.left - viewModeBG_layerInset.left;
                newPaddingTop = originPaddingRect.top - viewModeBG_layerInset.top;
                newPaddingEnd = originPaddingRect.right + viewModeBG_layerInset.right;
                newPaddingBottom = originPaddingRect.bottom + viewModeBG_layerInset.bottom;
                toSetPaddingTemp.set(newPaddingStart, newPaddingTop, newPaddingEnd, newPaddingBottom);
            } else {
                // Without an inset background the text gets only the base padding.
                toSetPaddingTemp.set(originPaddingRect.left, originPaddingRect.top, originPaddingRect.right, originPaddingRect.bottom);
            }
        }
        // Measures again only when the padding really changed, so steady layouts cost one extra
        // pass at most.
        if (ColorTintUtils.setPaddingIfChanged(this, toSetPaddingTemp.left, toSetPaddingTemp.top, toSetPaddingTemp.right, toSetPaddingTemp.bottom)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Text and content description are derived again from the item before colours are
        // reapplied.
        updateTextButtonVisibility();
        if (isNightModeFollowwConfigurationChange()) {
            int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (mCurrentUiMode_dayNight != uiMode) {
                mCurrentUiMode_dayNight = uiMode;
            }
        }
        // Colours are refreshed on every configuration change, whatever the night-mode setting.
        ToolbarDrawableUtils.updateToolbarColors(mContext, getVToolBar(), this);
        DebugLog.info(TAG, "onConfigurationChanged: " + getText());
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable drawable) {
        // The land-style choice comes from the item itself.
        setIcon(drawable, mItemData.isCanUseLandStyle());
    }

    /**
     * Scales the icon keeping its aspect ratio: a 48x32 icon with a limit of 24 becomes 24x16
     * after the first step and is left alone by the second.
     */
    public void setIcon(Drawable drawable, boolean useLandStyle) {
        if (drawable != null) {
            int width = ToolbarDrawableUtils.getIconWidth(drawable);
            int height = ToolbarDrawableUtils.getIconHeight(drawable);
            int iconWidth = getRealIconSizeLimited(useLandStyle, width, height);

            // With a custom size both steps always run, so icons are also scaled up: a 16x16 icon
            // with custom size 20 becomes 20x20.
            if (width > iconWidth || isUseCustomIconSize()) {
                height = (int) ((float) height * ((float) iconWidth / (float) width));
                width = iconWidth;
            }
            if (height > iconWidth || isUseCustomIconSize()) {
                width = (int) ((float) width * ((float) iconWidth / (float) height));
                height = iconWidth;
            }

            // onMeasure reads these bounds to centre the icon.
            drawable.setBounds(0, 0, width, height);
            // Clears padding so the next onMeasure sets it from the new bounds.
            setPaddingRelative(0, 0, 0, 0);

        }
        // A null drawable clears the start compound drawable and mIcon.
        setCompoundDrawablesRelative(drawable, null, null, null);
        mIcon = drawable;
    }

    public int getRealIconSizeLimited(boolean useLandStyle, int width, int height) {
        int iconWidth;
        // The custom size, once set, takes priority over both the regular and the land-style size.
        if (isUseCustomIconSize()) {
            iconWidth = mCustomIconSize;
        } else {
            iconWidth = useLandStyle ? mIconSizeLandstyle : mIconSize;
        }
        return iconWidth;
    }

    private boolean isUseCustomIconSize() {
        if (mCustomIconSize != Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    public void setIconLottieDrawable(String lottieAnmationPath, boolean useLandStyle) {
        LottieIconUtils.setLottieIcon(this, lottieAnmationPath, useLandStyle);
    }

    private boolean isNightModeFollowwConfigurationChange() {
        // With no parent toolbar found, night mode is treated as following configuration changes.
        if (getVToolBar() == null)
            return true;
        return getVToolBar().isNightModeFollowwConfigurationChange();
    }

    /**
     * 找到父toolbar
     */
    private VToolbar getVToolBar() {
        // The first VToolbar found as parent of the internal toolbar is cached; until one is found
        // this returns null and retries on each call.
        if (mVToolbar != null)
            return mVToolbar;
        if (mVToolbarInternal != null && mVToolbarInternal.getParent() instanceof VToolbar) {
            mVToolbar = (VToolbar) mVToolbarInternal.getParent();
        }
        return mVToolbar;
    }

    private void updateTextButtonVisibility() {
        boolean visible = !TextUtils.isEmpty(mItemData.getTitle());
        // Text is shown only for an item with a non-empty title and no icon.
        visible &= mItemData.getIcon() == null;

        setText(!visible ? null : mItemData.getTitle());

        CharSequence cdesc = mItemData.getContentDescriptionCompat();
        // An explicit content description wins; otherwise an icon-only item uses its title, and a
        // text item uses none because the text is already read out.
        if (TextUtils.isEmpty(cdesc)) {
            setContentDescription(!visible ? mItemData.getTitle() : null);
        } else {
            setContentDescription(cdesc);
        }
    }

    public void setIconTint(ColorStateList tint, PorterDuff.Mode mode) {
        // Tints the item's icon, not mIcon, and reinstalls it through setIcon so its bounds are
        // recomputed; a missing icon makes this a no-op.
        Drawable d = mItemData.getIcon();
        if (d == null) {
            return;
        }
        ColorTintUtils.tintDrawable(d, tint, mode);
        setIcon(d);
    }

    private boolean isUseDefaultIcon() {
        if (mItemData == null)
            return false;
        // An icon counts as default when the resolver maps its resource id to a non-zero id.
        int defaultIconResId = ToolbarIconResolver.resolveIconRes(mItemData.getIconResId(), mContext, mRomversion);
        return defaultIconResId != 0;
    }

    public void setMenuIconSystemColor(ColorStateList tint) {
        if (!isUseDefaultIcon())
            return;
        // Applies the system colour only when the item has neither its own tint list nor its own
        // tint mode.
        if (mItemData.getIconTintList() == null && mItemData.getIconTintMode() == null)
            setIconTint(tint, PorterDuff.Mode.SRC_IN);
    }

    public void seteDefaultIconTint() {
        if (mItemData == null)
            return;
        // A non-default icon is reloaded from its resource, when the id is valid, instead of being
        // tinted.
        if (!isUseDefaultIcon()) {
            if (ColorResUtils.isResIdValid(mItemData.getIconResId())) {
                setIcon(ColorResUtils.getDrawableRes(mContext, mItemData.getIconResId(),true));
            }
            return;
        }
        ColorStateList iconTintList = mItemData.getIconTintList();
        PorterDuff.Mode iconTintMode = mItemData.getIconTintMode();

        // The item's tint list is kept only when both list and mode are set; otherwise the
        // resolved menu icon colour is used, and the mode is always SRC_IN.
        boolean needDefaultColor = iconTintList == null || iconTintMode == null;

        if (needDefaultColor)
            iconTintList = ColorTintUtils.getColorStateList(mContext, menuIconTintResId);
        setIconTint(iconTintList, PorterDuff.Mode.SRC_IN);
    }

    public VMenuItemImpl getItemData() {
        return mItemData;
    }

    @Override
    public void setViewDefaultColor() {
        seteDefaultIconTint();
        setDefaultTextColor();
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        int systemPrimaryColor = ThemeIconUtils.getSystemPrimaryColor();
        // A system colour of -1 or 0 is treated as unavailable and changes nothing.
        if (systemPrimaryColor == -1 || systemPrimaryColor == 0)
            return;
        seteDefaultIconTint();
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(systemPrimaryColor));
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colorCodes) {
        seteDefaultIconTint();
        // Reads entry 2 of colorCodes, or -1 when the array lacks it; a 0 leaves the text colour
        // unchanged, though the icon tint was already reset.
        int color = ArrayUtils.getIntOrDefault(colorCodes, 2, -1);
        if (color == 0)
            return;
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(color));
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colorCodes) {
        seteDefaultIconTint();
        // Night mode reads entry 1 instead of entry 2.
        int color = ArrayUtils.getIntOrDefault(colorCodes, 1, -1);
        if (color == 0)
            return;
        setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(color));
    }


    public void setMyDynamicColor() {
        // The accent tone colours the text and the neutral tone the icon; a 0 from either lookup
        // skips that part.
        int primaryColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sAccent1Prefix, ThemeIconUtils.sTone600);
        int neutralGrey = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone900);
        if (primaryColor != 0) {
            setTextColorByFollowSystemColor(ColorTintUtils.toColorStateList(primaryColor));
        }
        if (neutralGrey != 0) {
            // The neutral colour reaches the icon only if it is a default icon with no tint of its
            // own.
            setMenuIconSystemColor(ColorTintUtils.toColorStateList(neutralGrey));
        }


        StringBuilder sb = new StringBuilder();

        sb.append("neutral_N10  = ").append(Integer.toHexString(neutralGrey)).append(";")
                .append("primary_N40  = ").append(Integer.toHexString(primaryColor)).append(";");


        DebugLog.debug(TAG, "setMyDynamicColor: sb = " + sb.toString());
    }

    public void setMyDynamicColorNightMode() {
        seteDefaultIconTint();
        setDefaultTextColor();
    }

    public void setCustomMenuTextColorFolllowSystemColor(boolean isFolllowSystemColor) {
        // When true, the item's own text tint is ignored in setTextColorByFollowSystemColor.
        this.isCustomMenuTextColorFolllowSystemColor = isFolllowSystemColor;
        ToolbarDrawableUtils.updateToolbarColors(mContext, getVToolBar(), this);
    }

    /**
     * The item's text tint wins unless overridden. Otherwise mode 1 uses the follow colour only
     * when responsive layout is enabled and the no-background colour when not, mode 2 uses the
     * follow colour, mode 3 the solid-background text colour, and mode 0 passes null.
     */
    public void setTextColorByFollowSystemColor(ColorStateList followColor) {
        ColorStateList fgTextColor = null;
        if (mItemData != null) {
            fgTextColor = mItemData.getTextTintListCompat();
        }
        if (isCustomMenuTextColorFolllowSystemColor)
            fgTextColor = null;

        if (fgTextColor == null) {
            if (mCurMenuViewMode == 1) {
                fgTextColor = followColor;
                if (!ToolbarDrawableUtils.isResponsiveEnabled(mRomversion, mVToolbarInternal.mResponsiveState)) {
                    fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId));
                }
            } else if (mCurMenuViewMode == 2) {
                fgTextColor = followColor;
            } else if (mCurMenuViewMode == 3) {
                fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getSolidTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgSolid_ResId));
            }
        }

        ColorTintUtils.setTextColor(this, fgTextColor);

        // Both cached backgrounds are tinted, including one not in use, so a later mode switch
        // shows the same colour.
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, followColor);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, followColor);

    }

    /**
     * Modes 0 and 1 resolve the same no-background text colour resource; the item's text tint,
     * when present, overrides every mode.
     */
    public void setDefaultTextColor() {
        ColorStateList fgTextColor = null;
        if (mItemData != null) {
            fgTextColor = mItemData.getTextTintListCompat();
            if (mItemData.getTextTintListCompat() != null) {
                fgTextColor = mItemData.getTextTintListCompat();
            }
        }
        if (fgTextColor == null) {
            if (mCurMenuViewMode == 1) {
                fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId));
            } else if (mCurMenuViewMode == 2) {
                fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getDefaultTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState));
            } else if (mCurMenuViewMode == 3) {
                fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getSolidTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgSolid_ResId));
            } else {
                fgTextColor = ColorTintUtils.toColorStateList(ToolbarDrawableUtils.getTextColorList(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId));
            }
        }
        ColorTintUtils.setTextColor(this, fgTextColor);

        // Backgrounds get the default colour, which stays null until setCurMenuViewUIMode first
        // changes the mode.
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, defaultViewModeBgColor_value);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, defaultViewModeBgColor_value);
    }

    public void setCurMenuViewUIMode(int mode) {
        // Setting the current mode again does nothing, not even a colour refresh.
        if (mCurMenuViewMode == mode) return;
        mCurMenuViewMode = mode;
        if (defaultViewModeBgColor_value == null) {
            defaultViewModeBgColor_value = ColorTintUtils.toColorStateList(ToolbarColorResolver.getViewModeBgColor(mContext, isApplyGlobalTheme));
        }
        if (mCurMenuViewMode == 2) {
            // Each background is created on first use and kept, so switching back reuses the same
            // drawable and its tint.
            if (menuItemViewModeBg_stroke == null)
                menuItemViewModeBg_stroke = ToolbarDrawableUtils.createViewModeBg(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, mCurMenuViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
            ColorTintUtils.setViewBackground(this, menuItemViewModeBg_stroke);
        } else if (mCurMenuViewMode == 3) {
            if (menuItemViewModeBg_solid == null)
                menuItemViewModeBg_solid = ToolbarDrawableUtils.createViewModeBg(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, mCurMenuViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
            ColorTintUtils.setViewBackground(this, menuItemViewModeBg_solid);
        } else {
            // Any mode other than 2 or 3 removes the background, which also sends text items down
            // onMeasure's plain-padding branch.
            ColorTintUtils.setViewBackground((View) this, (Drawable) null);
        }
        ToolbarDrawableUtils.updateToolbarColors(mContext, getVToolBar(), this);
    }

    public int getCurMenuViewMode() {
        return mCurMenuViewMode;
    }

    public void setMenuCustomIconSize(int iconSize) {
        //限制大小
        mCustomIconSize = Math.min(iconSize, mMaxIconSize);
        setIcon(mIcon);
    }

    public boolean isImageDrawableStart() {
        return isImageDrawableStart;
    }

    public void startMenuItemIconAnimation() {
        // The flag is set even for a non-animatable icon; calling this while the animation runs
        // stops it instead.
        isImageDrawableStart = true;
        if (!(mIcon instanceof Animatable)) return;
        Animatable animatable = (Animatable) mIcon;
        if (animatable.isRunning()) animatable.stop();
        else animatable.start();
    }

    public void stopMenuItemIconAnimation() {
        // Clearing the flag also keeps a later visibility change from restarting the animation.
        isImageDrawableStart = false;
        if (!(mIcon instanceof Animatable)) return;
        Animatable animatable = (Animatable) mIcon;
        if (!animatable.isRunning()) return;
        animatable.stop();
    }

    public boolean isRunningMenuItemIconAnimation() {
        if (!(mIcon instanceof Animatable)) return false;
        Animatable animatable = (Animatable) mIcon;
        return animatable.isRunning();
    }

    protected void checkRealVisiable() {
        // Visible means attached and last reported as VISIBLE; curVisiability starts as GONE, so
        // nothing counts as visible before a visibility callback.
        boolean isNewRealVisiable = isAttach && curVisiability == View.VISIBLE;
        invokeRealVisiableChange(isNewRealVisiable);
    }

    /**
     * Only a change of state acts: becoming visible resumes a requested animation, becoming hidden
     * pauses it and keeps the flag so it can resume.
     */
    protected synchronized void invokeRealVisiableChange(boolean isNewRealVisiable) {
        if (isViewRealVisiable == isNewRealVisiable) return;
        isViewRealVisiable = isNewRealVisiable;
        if (isImageDrawableStart && mIcon instanceof Animatable) {
            Animatable animatable = (Animatable) mIcon;
            if (isNewRealVisiable) {
                if (!animatable.isRunning())
                    animatable.start();
            } else {
                if (animatable.isRunning())
                    animatable.stop();
            }

        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // View visibility, window visibility and setVisibility all write this one field, so the
        // latest callback decides.
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Aggregated visibility is not stored; this only re-evaluates the existing attach and
        // visibility fields.
        checkRealVisiable();
    }

    @RemotableViewMethod
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach flip isAttach and re-evaluate, so detaching stops a running requested
        // animation.
        isAttach = true;
        checkRealVisiable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        checkRealVisiable();
    }
}
