/*
 * Hosts a tip bubble: it inflates a layout holding a VTipsLayout bubble and a content area, then
 * styles the bubble's corner radius, fill, stroke, text colors and close icon from a tip type and
 * optional custom values. Callers store the type, the view holder and the custom values through
 * setters, and these only take effect when setFollowSystemColor or setFollowSystemRadius runs;
 * onConfigurationChanged reruns both. Colors are set inside a ThemeColorCallback passed to
 * ThemeIconUtils.applySystemColors, with separate paths for default colors, older ROM versions and
 * day or night system palettes. On Android 14 and above the parent view is also clipped to an
 * outline built from the rounded bubble plus its arrow triangle.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.RoundRectPathUtils;
import com.torviria.core.shape.ThemeIconUtils;

import java.lang.reflect.Method;

/**
 * Safe call order: setTipType, setViewWrap and the custom color setters first, then
 * setFollowSystemRadius and setFollowSystemColor, since those two read every stored value at the
 * moment they run.
 */
public class VTipsContainer extends RelativeLayout {
    private static final String SPACE_FEATURE = "vivo.software.spacesystem";
    private Context mContext;
    /**
     * Bubble view found as tips_root in init; every styling path writes to it, and most paths
     * dereference it without a null check, so init must have found it.
     */
    private VTipsLayout VTips = null;
    /**
     * Content area returned by getVTipsContent; nothing in this class styles it.
     */
    private RelativeLayout mVTipsContent = null;
    // 是否跟随系统颜色、圆角
    private boolean mFollowSystemColor = true;
    /**
     * When false, or when the ROM version is below 14, checkFollowRadius uses a fixed 12dp for
     * typed tips instead of the system fillet level.
     */
    private boolean mFollowSystemRadius = true;
    /**
     * Holder of the message, action, title and icon views; may be null and every access checks for
     * that, so before setViewWrap only the bubble fill and stroke get styled.
     */
    private TipsViewHolder mViewWrap;
    /**
     * -1 means no type: the color callbacks then match no branch and set nothing, and
     * checkFollowRadius uses 5dp.
     */
    private int mTipType = -1;
    private static final String TAG = "VTipsContainer";
    /**
     * Values accepted by setTipType; any other value behaves like -1 for colors but gets the
     * typed-tip radius.
     */
    private static final int TIP_TYPE_HELP = 0;
    private static final int TIP_TYPE_TOOL = 1;
    //自定义颜色值
    private int textBtnColor = 0;
    /**
     * Written by the overridden setBackgroundColor; used only for help tips, as both bubble fill
     * and stroke, in setViewDefaultColor and setSystemColorRom13AndLess.
     */
    private int mBackgroundColor = 0;
    private int mTipTextColor = 0;
    /**
     * Close icon override; help tips show it only when set, and tool tips use it only in
     * setViewDefaultColor.
     */
    private Drawable mCloseImageDrawable = null;
    /**
     * Cached reflective lookup so Class.forName and getDeclaredMethod run at most once per
     * instance after a successful lookup.
     */
    private Method isFeatureSupportMethod;

    public VTipsContainer(Context context) {
        this(context, null);
    }

    public VTipsContainer(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * The other constructors chain here, so inflation happens at construction and getVTips and
     * getVTipsContent return the inflated views right away.
     */
    public VTipsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views directly under this container;
        // the casts below assume the two ids are a VTipsLayout and a RelativeLayout.
        LayoutInflater.from(mContext).inflate(R.layout.torviria_tipspopupwindow_layout_rom13_5, this);
        VTips = (VTipsLayout) findViewById(R.id.tips_root);
        mVTipsContent = (RelativeLayout) findViewById(R.id.tips_content);
    }


    private void setVerticalScrollBarThumbDrawable(View view) {
        // setVerticalScrollbarThumbDrawable exists only from API 29 (Q), so older versions and a
        // null view leave the scrollbar untouched.
        if (null != view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setVerticalScrollbarThumbDrawable(mContext.getDrawable(R.drawable.torviria_vtipspopupwindow_scroller_bar_vertical_rom13_0));
        }
    }

    public VTipsLayout getVTips() {
        return VTips;
    }

    public RelativeLayout getVTipsContent() {
        return mVTipsContent;
    }

    /**
     * Reapplies radius then colors with the stored flags, so resource colors and system values are
     * read again under the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFollowSystemRadius(mFollowSystemRadius);
        setFollowSystemColor(mFollowSystemColor);
    }

    /**
     * 设置是否跟随系统颜色，默认跟随
     */
    public void setFollowSystemColor(boolean isFollow) {
        mFollowSystemColor = isFollow;
        // The scrollbar thumb is applied to the holder's root view only once a holder has been
        // set.
        if (mViewWrap != null) {
            //设置弹窗的滚动条颜色
            setVerticalScrollBarThumbDrawable(mViewWrap.getRootView());
        }
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                // For help tips each custom value wins over its resource default, but the title
                // color and icon are left as they are when no custom value exists.
                if (mTipType == TIP_TYPE_HELP) {
                    //设置底色
                    if (mBackgroundColor != 0) {
                        VTips.setBackgroundColor(mBackgroundColor);
                        VTips.setStrokeColor(mBackgroundColor);
                    } else {
                        VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    //设置按钮字体文本颜色
                    if (textBtnColor != 0) {
                        // The holder is checked again before each view because any of its views
                        // may be missing.
                        if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                            mViewWrap.getMessageView().setTextColor(textBtnColor);
                        }
                        if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                            mViewWrap.getActionView().setTextColor(textBtnColor);
                        }
                    } else {
                        if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                            mViewWrap.getMessageView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                            mViewWrap.getActionView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                    }
                    //设置字体颜色
                    if (mTipTextColor != 0) {
                        if (mViewWrap!=null&&mViewWrap.getTitleView() != null) {
                            mViewWrap.getTitleView().setTextColor(mTipTextColor);
                        }
                    }
                    if (null != mCloseImageDrawable) {
                        if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                            mViewWrap.getIconView().setImageDrawable(mCloseImageDrawable);
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    // Tool tips always use the resource fill; a custom mBackgroundColor is ignored
                    // for this type.
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    // On API 34 and above the stroke and the parent's background get the same
                    // color, so the parent, clipped by the outline from checkFollowRadius, matches
                    // the bubble.
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parentView = (View) getParent();
                        if (parentView!=null){
                            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    // Custom icon first, else the default exit drawable; without an icon view
                    // nothing changes.
                    if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                        //有自定义图标，先用自定义，没有则默认
                        if (mCloseImageDrawable != null) {
                            if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                                mViewWrap.getIconView().setImageDrawable(mCloseImageDrawable);
                            }
                        } else {
                            mViewWrap.getIconView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                        }
                    }
                    //设置字体颜色
                    if (mViewWrap!=null&&mViewWrap.getTitleView() != null) {
                        if (mTipTextColor != 0) {
                            mViewWrap.getTitleView().setTextColor(mTipTextColor);
                        } else {
                            mViewWrap.getTitleView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                        }
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                //13及以下按钮颜色是系统主色，但是背景色跟之前一样
                if (mTipType == TIP_TYPE_HELP) {
                    //设置底色
                    if (mBackgroundColor != 0) {
                        // Help fill and stroke follow the same rules as in setViewDefaultColor.
                        VTips.setBackgroundColor(mBackgroundColor);
                        VTips.setStrokeColor(mBackgroundColor);
                    } else {
                        VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    //设置按钮字体文本颜色
                    if (textBtnColor != 0) {
                        if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                            mViewWrap.getMessageView().setTextColor(textBtnColor);
                        }
                        if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                            mViewWrap.getActionView().setTextColor(textBtnColor);
                        }
                    } else {
                        if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                            mViewWrap.getMessageView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                            mViewWrap.getActionView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        // Reached only when no custom button color is set: at version 13.0 or
                        // higher, with system color support and a primary color other than -1, the
                        // resource color just applied is overwritten; at 12.5 the resource color
                        // stays.
                        if (version >= 13.0f) {
                            //获取手机是否支持系统取色
                            boolean isSystemColorAvailable = ThemeIconUtils.isSystemColorSupported();
                            int primaryColor = ThemeIconUtils.getSystemPrimaryColor();
                            if (isSystemColorAvailable && primaryColor != -1) {
                                if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                                    mViewWrap.getMessageView().setTextColor(primaryColor);
                                }
                                if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                                    mViewWrap.getActionView().setTextColor(primaryColor);
                                }
                            }
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    // This path ignores mTipTextColor and mCloseImageDrawable and always uses the
                    // resource title color and exit drawable.
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parentView = (View) getParent();
                        if (parentView!=null){
                            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (mViewWrap!=null&&mViewWrap.getTitleView() != null) {
                        mViewWrap.getTitleView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                        mViewWrap.getIconView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] themeColors) {
                // 获取当前系统背景颜色和主按钮文本颜色
                int mBgColor = themeColors[6];
                // Indices follow the comment above (6 background, 1 button text), so the array
                // needs at least seven entries.
                int mTitleColor = themeColors[1];
                // Custom fill, button and title colors are ignored on this path; the system fill
                // is used and the stroke still comes from resources.
                if (mTipType == TIP_TYPE_HELP) {
                    //背景色和按钮字体使用系统颜色
                    if (VTips!=null){
                        VTips.setBackgroundColor(mBgColor);
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                        mViewWrap.getMessageView().setTextColor(mTitleColor);
                    }
                    if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                        mViewWrap.getActionView().setTextColor(mTitleColor);
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    // Tool tips get the same fixed resource styling as in
                    // setSystemColorRom13AndLess.
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parentView = (View) getParent();
                        if (parentView!=null){
                            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (mViewWrap!=null&&mViewWrap.getTitleView() != null) {
                        mViewWrap.getTitleView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                        mViewWrap.getIconView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }


            @Override
            public void setSystemColorNightModeRom14(int[] themeColors) {
                // 获取当前系统背景颜色和主按钮文本颜色
                int mBgColor = themeColors[6];
                int mTitleColor = themeColors[1];
                // Index 2 supplies the button text color whenever isNightModeColors reports that
                // the palette is not a night one.
                int lightModeMessageColor = themeColors[2];
                if (mTipType == TIP_TYPE_HELP) {
                    //背景色和按钮字体使用系统颜色
                    if (VTips!=null){
                        VTips.setBackgroundColor(mBgColor);
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (mViewWrap!=null&&mViewWrap.getMessageView() != null) {
                        // Message and action pick the same index, so both buttons always share one
                        // color.
                        if (ThemeIconUtils.isNightModeColors(themeColors)) {
                            mViewWrap.getMessageView().setTextColor(mTitleColor);
                        } else {
                            mViewWrap.getMessageView().setTextColor(lightModeMessageColor);
                        }
                    }
                    if (mViewWrap!=null&&mViewWrap.getActionView() != null) {
                        if (ThemeIconUtils.isNightModeColors(themeColors)) {
                            mViewWrap.getActionView().setTextColor(mTitleColor);
                        } else {
                            mViewWrap.getActionView().setTextColor(lightModeMessageColor);
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    // Tool styling matches the other ROM 14 path.
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parentView = (View) getParent();
                        if (parentView!=null){
                            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (mViewWrap!=null&&mViewWrap.getTitleView() != null) {
                        mViewWrap.getTitleView().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (mViewWrap!=null&&mViewWrap.getIconView() != null) {
                        mViewWrap.getIconView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

        });

    }


    public void setFollowSystemRadius(boolean isFollow) {
        // Unlike the color setters, this recomputes the radius and outline immediately.
        mFollowSystemRadius = isFollow;
        checkFollowRadius();
    }

    /**
     * This and the setters below only store a value; call setFollowSystemColor afterwards to apply
     * it.
     */
    public void setTextBtnColor(int color) {
        textBtnColor = color;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setTipTextColor(int color) {
        mTipTextColor = color;
    }

    public void setCloseImageDrawable(Drawable drawable) {
        mCloseImageDrawable = drawable;
    }

    /**
     * Read by both checkFollowRadius and the color callbacks, so set it before either follow
     * setter.
     */
    public void setTipType(int type) {
        mTipType = type;
    }

    /**
     * Views in this holder receive the text colors and icon; a null holder limits styling to the
     * bubble itself.
     */
    public void setViewWrap(TipsViewHolder viewWrap) {
        mViewWrap = viewWrap;
    }

    /**
     * Picks the radius in pixels. Example: typed tip, following the system, ROM 14, fillet level 2
     * gives 17dp; level 1 or any unlisted level gives 12dp; ROM 13 gives 12dp; type -1 gives 5dp
     * whatever the flag.
     */
    private void checkFollowRadius() {
        int dpValue = 0;
        if (mTipType == -1) {
            dpValue = ColorResUtils.dp2Px(5);
        } else {
            if (!mFollowSystemRadius || RomVersionUtils.getRomVersion(mContext) < 14) {
                dpValue = ColorResUtils.dp2Px(12);
            } else {
                int filletLevel = ThemeIconUtils.getSystemFilletLevel();
                // 根据圆角级别去设置圆角值
                switch (filletLevel) {
                    case 0:
                        dpValue = ColorResUtils.dp2Px(4);
                        break;
                    case 2:
                        dpValue = ColorResUtils.dp2Px(17);
                        break;
                    case 3:
                        dpValue = ColorResUtils.dp2Px(24);
                        break;
                    default:
                        dpValue = ColorResUtils.dp2Px(12);
                        break;
                }
            }
        }
        // The bubble gets the radius first; the parent outline below reuses the same value so both
        // corners match.
        VTips.setRadius(dpValue);
        // 支持时，按圆角背景和箭头裁剪父布局
        if (supportSpaceAndClipPath()) {
            // getParent is null before attachment, and then no clipping is set until this runs
            // again, for example from onConfigurationChanged.
            View parentView = (View) getParent();
            if (parentView!=null){
                // The radius is captured at this call; each later call installs a new provider
                // with the current value.
                int outlineRadius = dpValue;
                parentView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    // 设置 Outline 为圆角背景加箭头的路径
                    public void getOutline(View view, Outline outline) {
                        PointF p = VTips.getArrowTopPoint();
                        Path backgroundPath = new Path();
                        Path arrowPath = new Path();
                        // 判断箭头在View 的方位，构造出view的显示区域
                        int arrowGravity = VTips.getArrowGravity();
                        // Only the listed gravity values build shapes; any other value leaves both
                        // paths empty, so the outline path is empty.
                        switch (arrowGravity) {
                            case Gravity.TOP:
                            case Gravity.TOP | Gravity.LEFT:
                            case Gravity.TOP | Gravity.RIGHT:
                                // Top arrow: the body starts arrowHeight below the top. Example
                                // with arrow width 20, height 10 and tip (50,0): the body spans y
                                // 10 to the view height and the triangle is (40,10), (50,0),
                                // (60,10).
                                backgroundPath.set(RoundRectPathUtils.getG2RoundCornerPath(0, VTips.getArrowHeight(), view.getWidth(), view.getHeight(), outlineRadius));
                                arrowPath.moveTo(p.x - VTips.getArrowWidth() / 2.0f, VTips.getArrowHeight());
                                arrowPath.lineTo(p.x, p.y);
                                arrowPath.lineTo(p.x + VTips.getArrowWidth() / 2.0f, VTips.getArrowHeight());
                                break;
                            case Gravity.BOTTOM:
                            case Gravity.BOTTOM | Gravity.LEFT:
                            case Gravity.BOTTOM | Gravity.RIGHT:
                                // Bottom arrow: the body stops arrowHeight above the bottom and
                                // the triangle base sits arrowHeight above the tip.
                                backgroundPath.set(RoundRectPathUtils.getG2RoundCornerPath(0, 0, view.getWidth(), view.getHeight() - VTips.getArrowHeight(), outlineRadius));
                                arrowPath.moveTo(p.x - VTips.getArrowWidth() / 2.0f, p.y - VTips.getArrowHeight());
                                arrowPath.lineTo(p.x, p.y);
                                arrowPath.lineTo(p.x + VTips.getArrowWidth() / 2.0f, p.y - VTips.getArrowHeight());
                                break;
                            case Gravity.RIGHT:
                                // Right arrow: the body ends arrowHeight before the right edge,
                                // where the triangle base stands vertically around p.y.
                                backgroundPath.set(RoundRectPathUtils.getG2RoundCornerPath(0, 0, view.getWidth() - VTips.getArrowHeight(), view.getHeight(), outlineRadius));
                                arrowPath.moveTo(view.getWidth() - VTips.getArrowHeight(), p.y - VTips.getArrowWidth() / 2.0f);
                                arrowPath.lineTo(p.x, p.y);
                                arrowPath.lineTo(view.getWidth() - VTips.getArrowHeight(), p.y + VTips.getArrowWidth() / 2.0f);
                                break;
                            case Gravity.LEFT:
                                // Left arrow: the body starts arrowHeight from the left edge,
                                // mirroring the right case.
                                backgroundPath.set(RoundRectPathUtils.getG2RoundCornerPath(VTips.getArrowHeight(), 0, view.getWidth(), view.getHeight(), outlineRadius));
                                arrowPath.moveTo(VTips.getArrowHeight(), p.y - VTips.getArrowWidth() / 2.0f);
                                arrowPath.lineTo(p.x, p.y);
                                arrowPath.lineTo(VTips.getArrowHeight(), p.y + VTips.getArrowWidth() / 2.0f);
                                break;
                        }
                        // Closing the triangle and uniting it with the body gives one shape, since
                        // an outline takes a single path.
                        arrowPath.close();
                        backgroundPath.op(arrowPath, Path.Op.UNION);
                        // Outline.setPath needs API 30 (R); it always holds here because this code
                        // only runs on API 34 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            outline.setPath(backgroundPath);
                        }
                    }
                });
                // Clips the parent's drawing to that outline, hiding its corners and everything
                // outside the arrow.
                parentView.setClipToOutline(true);
            }
        }
    }
    // Android 14 及以上支持裁剪
    private boolean supportSpaceAndClipPath() {
        // Checks only the API level (34 and above); no device feature is queried.
        boolean supportSpace = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        return supportSpace;
    }
    //让反射方法只执行一次
    private boolean isSpaceShadowSupport() {
        try {
            // Looks the method up only while the cache is empty; a failed lookup leaves it null,
            // so the next call tries again.
            if (isFeatureSupportMethod == null) {
                Class<?> mFtFeature = Class.forName("android.util.FtFeature");
                isFeatureSupportMethod = mFtFeature.getDeclaredMethod("isFeatureSupport", String.class);
                // Makes the method callable even if it is not public.
                isFeatureSupportMethod.setAccessible(true);
            }
            // Called with a null receiver as a static method; a null result fails on unboxing and
            // lands in the catch below.
            boolean isSupport = (Boolean) isFeatureSupportMethod.invoke(null, SPACE_FEATURE);
            return isSupport;
        } catch (Exception e) {
            // Any reflection failure is logged and reported as not supported rather than thrown.
            DebugLog.error(TAG, "isFeatureSupport failed: " + e.toString());
            return false;
        }
    }
}
