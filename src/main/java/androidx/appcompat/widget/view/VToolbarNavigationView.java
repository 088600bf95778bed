/*
 * Builds the navigation slot at the start of a VToolbar as a FrameLayout holding one child. In
 * mode 0 the child is an ImageButton, and in mode 1 it is a VToolbarCheckBox. The constructor
 * reads the tint and minimum sizes from the style, then creates the child for the current mode.
 * Later, setNavigationViewMode swaps the child, and the stored click listener, enabled state and
 * checkbox colors are carried over to the new one. Theme callbacks, visibility changes and
 * day/night configuration changes all route into setDefaultNavigationTint or
 * ToolbarDrawableUtils.applyToolbarDrawables. A tint the caller set through setNavigationIconTint
 * always takes priority over the default tint.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.ToolbarColorResolver;
import com.torviria.widget.toolbar.ToolbarDrawableUtils;
import com.torviria.widget.toolbar.ToolbarIconResolver;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarCheckBox;

/**
 * 导航View
 */
public class VToolbarNavigationView extends FrameLayout implements ThemeIconUtils.ThemeColorCallback {
    private static final String TAG = "VToolbarNavigationView";
    private ImageButton mNavigationBtn;
    /**
     * Outside listener for checkbox status changes. The listener attached to each new checkbox
     * forwards to it only while the mode is 1.
     */
    private VToolbarCheckBox.OnCheckMultiStatusChangeListener mNavigationViewCheckTypeChangedListener;

    /**
     * 一、导航栏按钮(mode=0)
     */
    private int navBtnIconRes = 0;                  // 导航栏按钮图标
    /**
     * Resolved from navBtnTintResId in loadVToolbarColorFromAttrs and re-read when the night mode
     * changes; every theme callback applies this tint.
     */
    private ColorStateList navBtnDefaultTint;       // 导航栏按钮默认染色
    /**
     * Set only through setNavigationIconTint. While it is non-null, setDefaultNavigationTint
     * leaves the button's tint alone.
     */
    private ColorStateList navBtnCustomTint;        // 导航栏按钮自定义染色
    private int navBtnTintResId = 0;                // 导航栏按钮染色资源
    private ImageView.ScaleType navBtnCustomScaleType; // 导航栏按钮图标缩放模式

    /**
     * 二、导航栏按钮模式(mode)
     * 按钮与checkBox的切换
     */
    private int mNavigationViewMode = 0; // 0：按钮, 1：checkbox
    /**
     * 导航样式选中框选中时的划线颜色
     * 影响范围：toolbar中的selectCheckBox,mode=1
     * 颜色值：由外部业务决定
     */
    private int mCustomCheckFrameColor = 0;
    /**
     * 导航样式选中框选中时的底色
     * 影响范围：toolbar中的selectCheckBox,mode=1
     * 颜色值：由外部业务决定
     */
    private int mCustomCheckBackgroundColor = 0;

    /**
     * Kept so that ensureChild can bind the same listener to a child it creates after
     * setOnClickListener was called.
     */
    private View.OnClickListener mOnClickListener;
    private Context mContext;
    private int mDefaultMinWidth = 0;       // View默认的宽度(样式中定义的)
    private int mDefaultMinHeight = 0;      // View默认的高度
    private int mDefaultMinWidthLandstyle = 0;      // View 横屏默认的宽度
    private int mDefaultMinHeightLandstyle = 0;     // View 横屏默认的高度
    /**
     * Holds only the UI_MODE_NIGHT_MASK bits of uiMode, which onConfigurationChanged compares to
     * spot a switch between light and dark.
     */
    private int mCurrentUiMode = 0;
    private final VToolbar mVToolbar;

    /**
     * Both values must be assigned before initAttr, because loadVToolbarColorFromAttrs reads
     * mContext and calls mVToolbar.isApplyGlobalTheme().
     */
    public VToolbarNavigationView(Context context, VToolbar toolbar) {
        super(context, null, R.attr.vToolbarNavigationButtonStyle, 0);
        mContext = context;
        mVToolbar = toolbar;
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initAttr();
        VersionReporter.report(this, "5.0.0.10");
    }

    /**
     * Reads the navigation tint from a. If a is null, the method obtains its own array and
     * recycles it afterwards; an array passed in by the caller is not recycled here. Pass true to
     * reapply the toolbar drawables after the tint is updated.
     */
    public void loadVToolbarColorFromAttrs(TypedArray a, boolean isNeedRefreshDrawables) {
        boolean isCanRecycle = false;
        if(a == null){
            isCanRecycle = true;
            a = mContext.obtainStyledAttributes(null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        }
        /**获取控件颜色*/
        //导航栏按钮图标颜色
        navBtnTintResId = a.getResourceId(R.styleable.VNavigationView_android_tint, 0);
        // Swaps the styled tint id for a themed color id, depending on whether the toolbar applies
        // the global theme. If the result is 0, navBtnDefaultTint keeps its previous value.
        navBtnTintResId = NightModeUtils.getThemedColorResId(mContext, navBtnTintResId, mVToolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color", "vivo");
        if (navBtnTintResId != 0) {
            navBtnDefaultTint = ColorTintUtils.getColorStateList(mContext, navBtnTintResId);
        }
        if(isCanRecycle){
            a.recycle();
        }
        if (isNeedRefreshDrawables) {
            ToolbarDrawableUtils.applyToolbarDrawables(mContext, mVToolbar, this);
        }
    }

    /**
     * Runs once from the constructor. ensureChild comes last, so the first child already sees the
     * minimum sizes and tint read above.
     */
    private void initAttr() {
        setId(R.id.torviria_vtoolbar_navigation_view_rom14_0);
        ReflectUtils.setForceDarkType(this, 0);
        setFocusable(true);

        VToolbarInternal.LayoutParams params = new VToolbarInternal.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setLayoutParams(params);
        ColorTintUtils.clearTint(this);

        setContentDescription(getContext().getText(R.string.torviria_vtoolbar_accessibility_back_rom14_0));

        // This array is handed to loadVToolbarColorFromAttrs as non-null, so that method does not
        // recycle it. That keeps it open for the minWidth and minHeight reads below, and it is
        // recycled here instead.
        TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, 0);
        loadVToolbarColorFromAttrs(a, false);
        // 获取宽高
        mDefaultMinWidth = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minWidth, 0);
        mDefaultMinHeight = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minHeight, 0);
        a.recycle();

        // 横屏状态下对应的导航按钮默认宽高大小获取
        mDefaultMinWidthLandstyle = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_navigationview_minwidth_landstyle_rom13_5);
        mDefaultMinHeightLandstyle = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_navigationview_minheight_landstyle_rom13_5);

        ensureChild();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits are compared, so changes to other configuration fields do nothing
        // here.
        int change = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mVToolbar.isNightModeFollowwConfigurationChange()) {//开启
            if (mCurrentUiMode != change) {//深浅模式切换时
                mCurrentUiMode = change;
                // The color list is re-read from the same resource id so it resolves against the
                // new light or dark configuration, and then the drawables are reapplied. This
                // happens only when the toolbar follows configuration changes and the night bits
                // really changed.
                navBtnDefaultTint = ColorResUtils.getColorStateList(mContext, navBtnTintResId);
                ToolbarDrawableUtils.applyToolbarDrawables(mContext, mVToolbar, this);
            }
        }
    }

    /**
     * 导航View区域根据不同模式来添加对应视图内容
     * @param mode 0：按钮, 1：checkbox
     */
    public void setNavigationViewMode(int mode) {
        // Setting the same mode again returns early and does not rebuild the child.
        if (mNavigationViewMode == mode) return;
        mNavigationViewMode = mode;

        // Passes select type 30 to the current checkbox with a zero animation delay. Because
        // getVNavigationCheckBox returns null before any checkbox exists, the first switch into
        // mode 1 skips this call and only ensureChild runs.
        setNavigationViewVCheckBoxSelectType(30
                , new VToolbarCheckBox.OnCheckMultiStatusChangeListener() {
                    @Override
                    public long getCheckBoxAnimDelay() {
                        return 0L;
                    }
                });

        ensureChild();
    }

    public int getNavigationViewMode() {
        return mNavigationViewMode;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The frame itself gets the listener, and so do both possible children, whichever of them
        // currently exists.
        super.setOnClickListener(l);//此处是本身所处的viewgroup
        mOnClickListener = l;//用来处理内部模式转化时重新设置监听到自身的模式
        ColorTintUtils.bindClickListener(
                ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), mOnClickListener);
        ColorTintUtils.bindClickListener(
                ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), mOnClickListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ColorTintUtils.setEnabledState(ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), enabled);
        ColorTintUtils.setEnabledState(ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), enabled);
    }

    /**
     * 设置checkBox选中时的划线颜色
     */
    public void setCustomCheckFrameColor(int resId) {
        // If no checkbox is found, the method returns before storing resId, so a color set before
        // mode 1 is not kept for the checkbox that is created later.
        View view = ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if(!(view instanceof VToolbarCheckBox)){
            return;
        }
        VToolbarCheckBox vToolbarCheckBox = (VToolbarCheckBox) view;
        mCustomCheckFrameColor = resId;
        vToolbarCheckBox.setCustomCheckFrameColor(resId);
    }

    /**
     * 设置checkBox选中时的底色
     */
    public void setCustomCheckBackgroundColor(int resId) {
        View view = ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if(!(view instanceof VToolbarCheckBox)){
            return;
        }
        VToolbarCheckBox vToolbarCheckBox = (VToolbarCheckBox) view;
        mCustomCheckBackgroundColor = resId;
        vToolbarCheckBox.setCustomCheckBackgroundColor(resId);
    }

    /**
     * 导航View区域根据不同模式来添加对应视图内容
     */
    private void ensureChild() {
        // Null on the first call from initAttr, when the frame has no child yet; otherwise it is
        // the child being replaced, handed to attachChild with the new one.
        View originalChild = getChildAt(0);
        LayoutParams childLpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        childLpParams.gravity = Gravity.CENTER;

        View child = null;
        boolean isNavigationMode = mNavigationViewMode == 1;
        // isNavigationMode is true for mode 1, the checkbox. The checkbox is looked up by tag, so
        // one that was created earlier is reused instead of built again.
        if (isNavigationMode) {  // 0(导航)和1(checkbox)按钮模式切换
            VToolbarCheckBox vCheckBox = getVNavigationCheckBox();
            if (vCheckBox == null) {
                vCheckBox = new VToolbarCheckBox(getContext(), mVToolbar);
                vCheckBox.setId(R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
                final VToolbarCheckBox newCheckBox = vCheckBox;
                vCheckBox.setCheckTypeChangedListener(new VToolbarCheckBox.OnCheckMultiStatusChangeListener() {

                    @Override
                    public void onStatusChanged(CompoundButton compoundButton, int status) {
                        // The mode check runs at the time of the event, so status changes from a
                        // checkbox that has been swapped out are not forwarded.
                        if (mNavigationViewCheckTypeChangedListener != null && newCheckBox != null) {
                            if (mNavigationViewMode != 1) return;
                            mNavigationViewCheckTypeChangedListener.onStatusChanged(compoundButton, status);
                        }
                    }
                });
            }
            setVNavigationCheckBox(vCheckBox);
            child = vCheckBox;
            vCheckBox.setGravity(childLpParams.gravity);
            vCheckBox.requestLayoutInternal();
            // 外层直接定义好checkbox选中时的底色和间框色
            if (mCustomCheckFrameColor != 0)
                vCheckBox.setCustomCheckFrameColor(mCustomCheckFrameColor);
            if (mCustomCheckBackgroundColor != 0)
                vCheckBox.setCustomCheckBackgroundColor(mCustomCheckBackgroundColor);
        } else {
            // The button is created once and reused on later switches back to mode 0. A scale type
            // set before creation is applied here; after creation the setter applies it directly.
            if (mNavigationBtn == null) {
                mNavigationBtn = new ImageButton(getContext(), null, R.attr.vToolbarNavigationButtonStyle, 0);
                mNavigationBtn.setId(R.id.torviria_vtoolbar_navigation_view_btn_rom14_0);
                mNavigationBtn.setImageTintList(null);
                if (navBtnCustomScaleType != null) {
                    mNavigationBtn.setScaleType(navBtnCustomScaleType);
                }
            }
            child = mNavigationBtn;
        }

        ToolbarColorResolver.attachChild(this, originalChild, child, childLpParams);
        // A newly created child has no listener and no enabled state of its own, so both are
        // copied from the frame here.
        ColorTintUtils.bindClickListener(child, mOnClickListener);//新建的子View需要重新设置监听
        ColorTintUtils.setEnabledState(child, isEnabled());
        ColorTintUtils.clearTint(child);
        ColorTintUtils.setClickable(child,false);
        // Passes 4, the value of View.INVISIBLE, to the visibility helper for the attached child.
        ColorTintUtils.setVisibilityCompat(child, 4);
    }

    /**
     * 保存导航栏的checkbox
     * @param VCheckBox
     */
    private void setVNavigationCheckBox(VToolbarCheckBox VCheckBox) {
        ColorTintUtils.setViewById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0, VCheckBox);
    }

    /**
     * 拿到导航栏的checkbox
     */
    private VToolbarCheckBox getVNavigationCheckBox() {
        // The checkbox is found through a tag lookup, matching how setVNavigationCheckBox stores
        // it by id.
        Object viewByTag = ColorTintUtils.findTaggedView(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if(!(viewByTag instanceof VToolbarCheckBox)){
            return null;
        }
        VToolbarCheckBox vCheckBox = (VToolbarCheckBox) viewByTag;
        return vCheckBox;
    }

    /**
     * 设置导航栏checkBox状态
     */
    public void setNavigationViewVCheckBoxSelectType(int state, VToolbarCheckBox.OnCheckMultiStatusChangeListener toolbarCheckTypeChangedListener) {
        if (getVNavigationCheckBox() == null) return;
        getVNavigationCheckBox().setVCheckBoxSelectType(state, toolbarCheckTypeChangedListener);
    }

    public int getNavigationViewVCheckBoxSelectType() {
        // Returns -1 when no checkbox exists, for example while the view has only ever been in
        // mode 0.
        if (getVNavigationCheckBox() == null) return -1;
        return getVNavigationCheckBox().getVCheckBoxSelectType();
    }

    /**
     * 内部设置checkbox点击事件监听
     */
    public void setNavigationViewCheckTypeChangedListener(VToolbarCheckBox.OnCheckMultiStatusChangeListener l) {
        mNavigationViewCheckTypeChangedListener = l;
    }


    /**
     * 导航按钮相关设置
     */
    public Drawable getNavigationIcon() {
        // Returns null only if the button was never created, which happens when mode 1 was active
        // from construction onward.
        if (mNavigationBtn == null) {
            return null;
        }
        return mNavigationBtn.getDrawable();
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        // The id is stored before the null check, so it survives until the button exists.
        navBtnIconRes = resId;
        if (mNavigationBtn == null) return;
        mNavigationBtn.setImageDrawable(ColorResUtils.getDrawable(mContext, resId));
    }

    public void setNavigationIconScaleType(ImageView.ScaleType scaleType) {
        navBtnCustomScaleType = scaleType;
        if (mNavigationBtn == null) return;
        mNavigationBtn.setScaleType(scaleType);
    }
    public void setNavigationIconTint(ColorStateList tintColor,PorterDuff.Mode mode) {
        // Storing the tint turns off default tinting. Passing null as tintColor clears the stored
        // tint, so theme callbacks can apply the default again.
        navBtnCustomTint = tintColor;
        setNavigationIconTintInternal(tintColor, mode);
    }

    /**
     * 设置默认染色
     */
    private void setDefaultNavigationTint(ColorStateList iconTint){
        // The icon is resolved from navBtnIconRes for the toolbar's ROM version only to check it
        // is valid. Nothing is applied when no icon is set or it does not resolve.
        Drawable menuIcon = ToolbarIconResolver.resolve(navBtnIconRes, mContext, mVToolbar.getRomVersion());
        if (!ColorResUtils.isValidDrawable(menuIcon)) {
            return;
        }
        // 未设置过自定义染色时，使用默认染色
        boolean isValidCustomColor = iconTint != null && navBtnCustomTint == null;
        // Example: after setNavigationIconTint(red, SRC_IN), navBtnCustomTint is non-null, so this
        // check fails and red stays. With no custom tint and a non-null iconTint, the icon is
        // reloaded and tinted with SRC_IN.
        if (isValidCustomColor) {
            setNavigationIcon(navBtnIconRes);
            setNavigationIconTintInternal(iconTint, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setNavigationIconTintInternal(ColorStateList tintColor,PorterDuff.Mode mode) {
        if (mNavigationBtn == null) return;
        mNavigationBtn.setImageTintList(tintColor);
        mNavigationBtn.setImageTintMode(mode);
    }

    /**
     * 切换到白天模式
     */
    public void disableNightMode(){
        if (mNavigationBtn == null) return;
        // Sets the force-dark type to 0 on the button only, then reloads the icon from
        // navBtnIconRes, which leaves any tint already on the button in place.
        ReflectUtils.setForceDarkType(mNavigationBtn, 0);
        // 类似Reset操作
        setNavigationIcon(navBtnIconRes);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each visibility change reapplies the toolbar drawables, but only when a toolbar
        // reference exists.
        if (mVToolbar != null) {
            ToolbarDrawableUtils.applyToolbarDrawables(mContext, mVToolbar, this);
        }
    }

    @Override
    public void setViewDefaultColor() {
        // This callback and the three ROM callbacks below ignore their arguments and all apply
        // navBtnDefaultTint.
        setDefaultNavigationTint(navBtnDefaultTint);
    }

    /**
     * rom13以下颜色设置
     *
     * @param weakContent 弱内容颜色透明度
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setSystemColorRom13AndLess(float weakContent) {
        setDefaultNavigationTint(navBtnDefaultTint);
    }

    /**
     * rom14日间颜色设置
     *
     * @param dayTextColorArray 日间白天颜色
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setSystemColorByDayModeRom14(@ColorInt int[] dayTextColorArray) {
        setDefaultNavigationTint(navBtnDefaultTint);
    }

    /**
     * rom14夜间颜色设置
     *
     * @param nightTextColorArray 夜间颜色
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setSystemColorNightModeRom14(@ColorInt int[] nightTextColorArray) {
        setDefaultNavigationTint(navBtnDefaultTint);
    }

    /**
     * 动态取色后染色
     */
    public void setMyDynamicColor() {
        // The dynamic color is a single solid color (neutral palette, tone 900) for every state.
        // It still gives way to a custom tint, as in setDefaultNavigationTint.
        ColorStateList color = ColorStateList.valueOf(ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone900));
        setDefaultNavigationTint(color);
    }

    /**
     * 适配横竖屏切换
     */
    public void updateLandStyleNavigationView(boolean isLandStyle) {
        if (isLandStyle) {  // 横屏下
            // In landscape the frame uses the landscape sizes from dimension resources; otherwise
            // it uses the minWidth and minHeight read from the style in initAttr.
            ColorTintUtils.setLayoutSize(this, mDefaultMinWidthLandstyle, mDefaultMinHeightLandstyle);
        } else {
            ColorTintUtils.setLayoutSize(this, mDefaultMinWidth, mDefaultMinHeight);
        }
        // Each child gets the frame's own minimum width and height, read through super, whichever
        // of the two children is present.
        ColorTintUtils.setMinSize(ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), super.getMinimumWidth(), super.getMinimumHeight());
        ColorTintUtils.setMinSize(ColorTintUtils.findChildById(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), super.getMinimumWidth(), super.getMinimumHeight());
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services are told the checkbox class in mode 1, and ImageButton in every
        // other mode.
        if (mNavigationViewMode == 1) {
            return VToolbarCheckBox.class.getName();
        } else {
            return ImageButton.class.getName();
        }
    }

}
