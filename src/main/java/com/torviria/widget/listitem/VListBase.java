/*
 * Lays out one list row: a title with an optional subtitle, summary, icon, badge and loading
 * spinner, an end-side widget (arrow, switch or a view the caller supplies), an optional divider
 * line and rounded corners. The four-argument constructor computes margins from dp values, lets
 * the subclass build its views through initView, then sets up the divider paint and records the
 * night-mode bits of the uiMode. Subclasses do measuring and layout, and use the helpers here:
 * childMeasure, measureTextView, measureTextWidth, getWidgetWidth and initLineParams.
 * setWidgetType keeps mWidgetType and the visibility of the switch, arrow and custom widget in
 * step, and setEnabled passes the enabled state and a dimming alpha down to the child views. When
 * the night-mode bit flips, onConfigurationChanged reapplies the stored color and drawable
 * resource ids unless that has been turned off.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.shape.RoundRectPathUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;

/**
 * Subclasses must implement initView, updateTitlePosition and addSummaryView. The optional add*
 * hooks do nothing here, so the getters that call them return null unless a subclass creates the
 * view.
 */
public abstract class VListBase extends ViewGroup {
    /**
     * 图标和文本的间距
     */
    protected  int mMarginIconTitle12;
    protected Context mContext;
    /**
     * Static, so every call to the four-argument constructor rewrites it for all instances; holds
     * 24dp in pixels.
     */
    public static int MARGIN_START_END_24;// 起点和终点，垂直左右两边
    public static int MARGIN_START_END_30;
    /**
     * 30dp in pixels on a pad, 20dp otherwise; set in the constructor after sIsPad is known.
     */
    protected int MIDDLE_MARGIN;// 垂直居中时的左右两边
    protected int SUMMARY_WIDGET_MARGIN_10;
    /**
     * Extra top padding in px, set by increasePaddingTop; the setter does not request a layout, so
     * the value is only picked up by the next measure pass.
     */
    protected int mItemIncreasePaddingTop;
    protected int mItemIncreasePaddingBottom;
    //当前项文本调整的最大宽度
    protected final static float MAX_WIDTH_RATIO = 0.35f;
    //默认全局默认/非全局主题均跟随系统
    protected boolean mFollowSystemColor = ThemeIconUtils.isColorEnabled();

    protected ImageView mIconView, mBadgeView, mArrowView;
    protected ProgressBar mLoadingView;
    protected View mSwitchView;
    protected View mCustomWidget;
    protected TextView mTitleView, mSubtitleView, mSummaryView;
    /**
     * Starts as WIDGET_NONE, so a first call of setWidgetType(WIDGET_NONE) returns early and
     * changes nothing.
     */
    protected int mWidgetType = WIDGET_NONE;
    /**
     * setWidgetType still stores a value outside 1 to 4, but its switch falls to default and every
     * widget stays GONE.
     */
    public static final int WIDGET_NONE = 1;//没有
    public static final int WIDGET_ARROW_RIGHT = 2;//向右箭头
    public static final int WIDGET_SWITCH = 3;//开关
    public static final int WIDGET_CUSTOM = 4;//用户自定义view

    protected boolean mIsGlobalTheme = false;//是否是全局主题
    /**
     * When true, disabling the row also dims the custom widget (or its direct children).
     */
    private boolean mEnableCustomWidgetAlpha = true;
    protected boolean mShowDividerLine = false;
    private boolean mHalfDividerLine = false; // 半分割线
    /**
     * mSwitchMarginEnd is normally mItemMarginEnd less 4dp, so a switch sits slightly closer to
     * the end edge than an arrow or custom widget.
     */
    protected int mItemMarginStart, mItemMarginEnd, mSwitchMarginEnd;
    /**
     * The constructor reads this only after initView, so a subclass that changes it inside
     * initView sets the divider's starting color.
     */
    protected int mDividerLineColorResId = R.color.torviria_vlistitem_divider_color;
    protected float mDividerLineHeight; //分割线的高度
    protected Paint mPaint; //分割线paint
    /**
     * Filled by initLineParams and read by onDraw; until initLineParams runs they are all 0.
     */
    protected float mLineStartX, mLineStartY, mLineEndX, mLineEndY; //分割线的坐标

    /**
     * Holds only the UI_MODE_NIGHT_MASK bits, so onConfigurationChanged reacts to day/night
     * changes only.
     */
    protected int mCurrentUIMode; // 当前项uimode
    /**
     * Set by onConfigurationChanged and not cleared anywhere in this class.
     */
    protected boolean mUIModeChanged = false; //uimode是否改变过
    protected boolean mDisableUIModeChange = false; //是否禁止响应UI模式的切换，即监听UI模式联动变化
    private final int arrowUp = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom14_0;
    private final int arrowDown = R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom14_0;
    private final int arrowBlue = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0;
    /**
     * These default ids are what resetDefaultRes reapplies after a day/night switch. The color
     * setters below write the three text ids; this class never writes the two arrow ids.
     */
    protected int mDefaultSubTitleResId;
    protected int mDefaultSummaryResId;
    protected int mDefaultTitleResId;
    protected int mDefaultArrowResId;
    protected int mDefaultArrowColorTintResId;
    /**
     * Kept from the last setCornerRadius call; nothing else in this class reads them.
     */
    private float mRadius;
    private boolean mLeftTopCorner;
    private boolean mRightTopCorner;
    private boolean mRightBottomCorner;
    private boolean mLeftBottomCorner;
    protected static final String TAG = "vlistitem_5.0.0.4";
    protected static final boolean LIST_DEBUG = DebugLog.DEBUG;
    /**
     * Reflected Method handles cached statically, looked up lazily by measureTextWidth and then
     * shared by every instance.
     */
    private static Method sMeasureTextMethod = null;
    private static Method sIsSolvedMeasureTextNE = null;
    /**
     * True when the ROM version is 14 or higher; rewritten by each constructor call.
     */
    protected static boolean sIsRom14 = false;
    protected static boolean sIsPad = false;

    public VListBase(Context context) {
        super(context);
    }

    public VListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The steps run in a fixed order. The margins need sIsPad and the static dp values, initView
     * needs mContext and mDividerLineHeight, and the paint color is read after initView.
     */
    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // From here on every resource lookup goes through the context returned by ResMapManager,
        // but the ROM version check below still reads the original context.
        mContext = ResMapManager.byRomVer(mContext);
        VersionReporter.report(this, "5.0.0.4");
        mMarginIconTitle12 = DensityUtils.dp2px(12);
        MARGIN_START_END_24 = DensityUtils.dp2px(24);
        MARGIN_START_END_30 = DensityUtils.dp2px(30);
        sIsRom14 = RomVersionUtils.getRomVersion(context) >= 14;
        sIsPad = ResultCallback.isPad();
        MIDDLE_MARGIN = DensityUtils.dp2px((sIsPad) ? 30 : 20);
        SUMMARY_WIDGET_MARGIN_10 = DensityUtils.dp2px(10);
        // Must follow the dp and sIsPad assignments above, because it copies
        // MARGIN_START_END_24/30 into the item margins.
        initMarginStartEnd();
        mDividerLineHeight = mContext.getResources().getDimension(R.dimen.torviria_vlistitem_divider_line_height_rom13_5);
        // Runs before mPaint is created, so a subclass's initView must not touch the divider
        // paint, for example through setDividerLineColor.
        initView();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.torviria_vlistitem_divider_line_stroke_rom13_5));
        mPaint.setColor(ColorResUtils.getColor(mContext, mDividerLineColorResId));
        mPaint.setAntiAlias(false);
        // A ViewGroup skips onDraw by default; without this the divider line would never be drawn.
        setWillNotDraw(false);
        mCurrentUIMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        DebugLog.d("VListBase", "vlistitem_5.0.0.4");
    }

    protected abstract void initView();

    protected abstract void updateTitlePosition();

    protected abstract void addSummaryView();

    protected void addSubtitleView() {
    }

    protected void addIconView() {
    }

    protected void addBadgeView() {
    }

    protected void updateColor() {
    }

    /**
     * 设置主标题文字
     */
    public void setTitle(CharSequence title) {
        // Null or empty text hides the title; updateTitlePosition then lets the subclass re-place
        // it.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mTitleView.setText(title);
        updateTitlePosition();
    }

    /**
     * 设置主标题文字及颜色
     *
     * @param title
     * @param color
     */
    @Deprecated
    public void setTitleAndColor(CharSequence title, ColorStateList color) {
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mTitleView.setText(title);
        mTitleView.setTextColor(color);
        updateTitlePosition();
    }

    /**
     * 设置主标题文字颜色
     *
     * @param colorId 颜色id，需要自行适配全局或者词小等不同主题
     */
    public void setTitleColorResId(int colorId) {
        // The id is stored only when the view exists, so a color set before the view is created is
        // dropped and resetDefaultRes cannot reapply it.
        if (mTitleView != null) {
            mDefaultTitleResId = colorId;
            mTitleView.setTextColor(ColorResUtils.getColorStateList(mContext, colorId));
        } else {
            if (LIST_DEBUG) {
                DebugLog.d(TAG, "setTitleColorResId mTitleView is null");
            }
        }
    }

    /**
     * 设置第二标题标题文字颜色
     *
     * @param colorId 颜色id，需要自行适配全局或者词小等不同主题
     */
    public void setSubTitleColorResId(int colorId) {
        if (mSubtitleView != null) {
            mDefaultSubTitleResId = colorId;
            mSubtitleView.setTextColor(ColorResUtils.getColorStateList(mContext, colorId));
        } else {
            if (LIST_DEBUG) {
                DebugLog.d(TAG, "setSubTitleColorResId mSubtitleView is null");
            }
        }
    }

    /**
     * 设置简述文本的颜色
     *
     * @param colorId 颜色id，需要自行适配全局或者词小等不同主题
     */
    public void setSummaryColorResId(int colorId) {
        if (mSummaryView != null) {
            mDefaultSummaryResId = colorId;
            mSummaryView.setTextColor(ColorResUtils.getColorStateList(mContext, colorId));
        } else {
            if (LIST_DEBUG) {
                DebugLog.d(TAG, "setSummaryColorResId mSummaryView is null");
            }
        }
    }

    /**
     * 设置简述文字
     */
    public void setSummary(CharSequence summary) {
        // The summary view is created only for non-empty text; clearing the summary before it
        // exists does nothing.
        if (!TextUtils.isEmpty(summary)) {
            addSummaryView();
        }
        if (mSummaryView != null) {
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
            mSummaryView.setText(summary);
        }
    }

    /**
     * 设置右侧view的类型，只能使用（零，箭头，开关三种类型）
     */
    public void setWidgetType(int widgetType) {
        // WIDGET_CUSTOM would arrive here with a null view, so it is rejected; custom widgets go
        // through setCustomWidgetView.
        if (widgetType == WIDGET_CUSTOM) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetType(widgetType, null);
    }

    /**
     * 自定义控件
     */
    public void setCustomWidgetView(int layoutResId) {
        setWidgetType(WIDGET_CUSTOM, layoutResId);
    }

    /**
     * 设置右侧view的类型
     */
    public void setWidgetType(int widgetType, int layoutResId) {
        // Inflated with no parent, so the layout's root attributes give no LayoutParams and
        // addCustomWidget then uses generateDefaultLayoutParams.
        View customView = LayoutInflater.from(mContext).inflate(layoutResId, null);
        if (customView == null) {
            return;
        }
        setWidgetType(widgetType, customView);
    }

    /**
     * 自定义控件
     */
    public void setCustomWidgetView(View customView) {
        setWidgetType(WIDGET_CUSTOM, customView);
    }

    /**
     * 设置右侧view的类型
     */
    public void setWidgetType(int widgetType, View customView) {
        if (widgetType == WIDGET_CUSTOM && customView == null) {
            throw new IllegalArgumentException("custom view can\'t be null");
        }

        // Asking again for the same built-in type does nothing, but WIDGET_CUSTOM always runs
        // again so a new view can replace the old one.
        if (mWidgetType == widgetType && widgetType != WIDGET_CUSTOM) {
            return;
        }

        mWidgetType = widgetType;
        // All three start GONE and only the chosen type's view is made visible, so switching type
        // hides the previous widget.
        int widgetViewVisible = GONE, switchVisible = GONE, arrowVisible = GONE;
        switch (widgetType) {
            case WIDGET_NONE:
                //清空
                break;

            case WIDGET_ARROW_RIGHT:
                arrowVisible = VISIBLE;
                break;

            case WIDGET_SWITCH:
                switchVisible = VISIBLE;
                // The switch is created on first use and added hidden; the visibility pass below
                // then shows it.
                addSwitchView();
                break;

            case WIDGET_CUSTOM:
                widgetViewVisible = VISIBLE;
                // Detach the previous custom widget before replacing it, so two custom widgets are
                // never attached at once.
                if (mCustomWidget != null && mCustomWidget.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mCustomWidget.getParent()).removeView(mCustomWidget);
                }
                mCustomWidget = customView;
                // If the row is already disabled, the new widget joins that state. The whole view
                // is dimmed here, while setCustomWidgetEnable dims its children.
                if (!isEnabled()) {
                    if (mEnableCustomWidgetAlpha) {
                        setViewAlpha(mCustomWidget, false);
                    }
                    mCustomWidget.setEnabled(false);
                }
                // Keeps the caller's id if it has one, otherwise R.id.widget.
                int id = mCustomWidget.getId() != View.NO_ID ? mCustomWidget.getId() : R.id.widget;
                addCustomWidget(id);
                break;

            default:
                break;
        }

        if (mSwitchView != null) {
            mSwitchView.setVisibility(switchVisible);
        }

        if (mArrowView != null) {
            mArrowView.setVisibility(arrowVisible);
        }

        // After a switch away from WIDGET_CUSTOM the old custom view stays attached as a child,
        // only set to GONE.
        if (mCustomWidget != null) {
            mCustomWidget.setVisibility(widgetViewVisible);
        }
    }

    private void addCustomWidget(int id) {
        if (mCustomWidget == null) {
            return;
        }
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent, so
        // the widget is detached first.
        if (mCustomWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomWidget.getParent()).removeView(mCustomWidget);
        }
        mCustomWidget.setId(id);
        LayoutParams widgetParams = mCustomWidget.getLayoutParams() != null ?
                mCustomWidget.getLayoutParams()
                : generateDefaultLayoutParams();
        addView(mCustomWidget, widgetParams);
    }

    private void addSwitchView() {
        if (mSwitchView == null) {
            // Created once and kept; it starts disabled if the row is disabled and follows the
            // current mFollowSystemColor setting.
            mSwitchView = ListItemViews.newLoadingButton(mContext);
            if (!isEnabled()) {
                mSwitchView.setEnabled(false);
            }
            ListItemViews.setFollowSystemColor(mSwitchView, mFollowSystemColor);
            mSwitchView.setId(R.id.switch_btn);
            mSwitchView.setVisibility(GONE);
            LayoutParams lp = generateDefaultLayoutParams();
            addView(mSwitchView, lp);
        }
    }

    /**
     * 设置是否可点击
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Text, icon, badge, loading and arrow views are both dimmed and disabled. The switch is
        // only disabled, and the custom widget is handled by setCustomWidgetEnable.
        super.setEnabled(enabled);
        setSubViewEnable(mTitleView, enabled);
        setSubViewEnable(mSubtitleView, enabled);
        setSubViewEnable(mSummaryView, enabled);
        setSubViewEnable(mIconView, enabled);
        setSubViewEnable(mBadgeView, enabled);
        setSubViewEnable(mLoadingView, enabled);
        setSubViewEnable(mArrowView, enabled);
        setCustomWidgetEnable(enabled);
        if (mSwitchView != null) {
            mSwitchView.setEnabled(enabled);
        }
    }

    protected void setCustomWidgetEnable(boolean enable) {
        // Only a ViewGroup custom widget is affected, and only its direct children; a plain View
        // widget keeps its enabled state and alpha.
        if (!(mCustomWidget instanceof ViewGroup)) {
            return;
        }
        ViewGroup childView = (ViewGroup) mCustomWidget;
        int childCount = childView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = childView.getChildAt(i);
            child.setEnabled(enable);
            if (mEnableCustomWidgetAlpha) {
                setViewAlpha(child, enable);
            }
        }
    }

    protected void setSubViewEnable(View subViewEnable, boolean enable) {
        if (subViewEnable != null) {
            setViewAlpha(subViewEnable, enable);
            subViewEnable.setEnabled(enable);
        }
    }

    /**
     * Disabled views get alpha 0.4 in night mode and 0.3 otherwise; enabled views go back to 1.
     */
    protected void setViewAlpha(View view, boolean sEnable) {
        if (ThemeIconUtils.isNightMode(mContext)) {
            view.setAlpha(sEnable ? 1f : 0.4f);
        } else {
            view.setAlpha(sEnable ? 1f : 0.3f);
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSummaryView() {
        // The getter asks the subclass to create the view first, so the result can still be null
        // if addSummaryView creates nothing.
        addSummaryView();
        return mSummaryView;
    }

    public TextView getSubtitleView() {
        addSubtitleView();
        return mSubtitleView;
    }

    public ImageView getArrowView() {
        return mArrowView;
    }

    public View getCustomWidget() {
        return mCustomWidget;
    }

    public ImageView getIconView() {
        addIconView();
        return mIconView;
    }

    public ImageView getBadgeView() {
        addBadgeView();
        return mBadgeView;
    }

    /**
     * Returns the width the end widget takes, including its trailing margin, and 0 for WIDGET_NONE
     * or a GONE widget. It reads measured widths, so the widget must be measured first. Example: a
     * 48px arrow with mItemMarginEnd 72 gives 120; a switch adds mSwitchMarginEnd instead.
     */
    protected int getWidgetWidth() {
        int widgetWidth = 0;
        switch (mWidgetType) {
            case VListBase.WIDGET_NONE:
                widgetWidth = 0;
                break;
            case VListBase.WIDGET_CUSTOM:
                if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                    widgetWidth = mCustomWidget.getMeasuredWidth() + mItemMarginEnd;
                }
                break;
            case VListBase.WIDGET_ARROW_RIGHT:
                if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                    widgetWidth = mArrowView.getMeasuredWidth() + mItemMarginEnd;
                }
                break;
            case VListBase.WIDGET_SWITCH:
                if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                    widgetWidth = mSwitchView.getMeasuredWidth() + mSwitchMarginEnd;
                }
                break;
            default:
                break;
        }
        return widgetWidth;
    }

    /**
     * 设置是否跟随系统颜色，对switch等生效
     *
     * @param can 是否跟随系统颜色
     */
    public void setFollowSystemColor(boolean can) {
        // Acts only on a real change: the subclass's updateColor runs and an existing switch is
        // updated.
        if (mFollowSystemColor != can) {
            mFollowSystemColor = can;
            updateColor();
            if (mSwitchView != null) {
                ListItemViews.setFollowSystemColor(mSwitchView, mFollowSystemColor);
            }
        }
    }

    /**
     * 通用调用child的 内部测量
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    protected void childMeasure(View view, int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT children get an EXACTLY spec built from this view's own measured size, so
        // this must run after setMeasuredDimension. Example: measured width 1080 with 24px padding
        // on each side gives exactly 1032, and a negative result is clamped to 0.
        LayoutParams lp = view.getLayoutParams();

        int widthMeasure = lp.width == LayoutParams.MATCH_PARENT ?
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY) :
                getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);

        int heightMeasure = lp.height == LayoutParams.MATCH_PARENT ?
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY) :
                getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);

        view.measure(widthMeasure, heightMeasure);
    }

    /**
     * 按最大宽度测量文本
     *
     * @param textView
     * @param maxWidth
     */
    protected void measureTextView(TextView textView, int maxWidth) {
        // The width is capped at maxWidth while the height is UNSPECIFIED, so the text can wrap to
        // as many lines as it needs.
        textView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Returns the text's width in px plus the left and right compound drawables, each with the
     * drawable padding. Example: text 100px, a 24px left drawable and padding 8 give 132.
     */
    protected float measureTextWidth(TextView text) {
        float textWidth = 0;
        final Paint paint = text.getPaint();
        String textContent = text.getText().toString();
        if (sIsRom14) {
            try {
                // On API 33 the reflected measure is used only when the TextView's
                // isSolvedMeasureTextUseFLayoutNE returns true. If it returns false before the
                // method is ever cached, the invoke below fails on a null Method and the catch
                // falls back to Paint.measureText.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    if (sIsSolvedMeasureTextNE == null) {
                        sIsSolvedMeasureTextNE = TextView.class.getDeclaredMethod("isSolvedMeasureTextUseFLayoutNE");
                        sIsSolvedMeasureTextNE.setAccessible(true);
                    }
                    if ((boolean) sIsSolvedMeasureTextNE.invoke(text) && sMeasureTextMethod == null) {
                        sMeasureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                        sMeasureTextMethod.setAccessible(true);
                    }
                } else if (sMeasureTextMethod == null) {
                    sMeasureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                    sMeasureTextMethod.setAccessible(true);
                }
                // 方法未取到时抛出异常，回退到普通测量
                textWidth = Float.parseFloat(sMeasureTextMethod.invoke(paint, textContent).toString());
            } catch (Exception e) {
                textWidth = paint.measureText(textContent);
                if (LIST_DEBUG) {
                    DebugLog.e("VListBase", "measureTextUseFLayout error:" + e.getMessage());
                }
            }
        } else {
            textWidth = paint.measureText(textContent);
        }
        // getCompoundDrawables returns left, top, right, bottom, so indices 0 and 2 are the
        // horizontal ones.
        Drawable[] drawables = text.getCompoundDrawables();
        int drawablePadding = text.getCompoundDrawablePadding();
        if (drawables[0] != null) {
            textWidth += (drawables[0].getIntrinsicWidth() + drawablePadding);
        }
        if (drawables[2] != null) {
            textWidth += (drawables[2].getIntrinsicWidth() + drawablePadding);
        }
        return textWidth;
    }

    public void setMarginStartAndEnd(int value) {
        mItemMarginStart = value;
        mItemMarginEnd = value;
        // Switch end margin is 4dp less, as in the other setters. Example: 24dp gives a switch
        // margin of 20dp.
        mSwitchMarginEnd = mItemMarginEnd - DensityUtils.dp2px(4);
        requestLayout();
    }

    public void setMarginStartAndEnd(int start, int end) {
        mItemMarginStart = start;
        mItemMarginEnd = end;
        mSwitchMarginEnd = mItemMarginEnd - DensityUtils.dp2px(4);
        requestLayout();
    }

    /**
     * Only the start margin changes; the switch end margin stays as it was.
     */
    public void setMarginStart(int start) {
        mItemMarginStart = start;
        requestLayout();
    }

    public void setMarginEnd(int end) {
        mItemMarginEnd = end;
        mSwitchMarginEnd = mItemMarginEnd - DensityUtils.dp2px(4);
        requestLayout();
    }

    /**
     * Pad: 30dp sides and a 26dp switch margin; phone: 24dp sides and a 20dp switch margin. In
     * both cases the switch margin is 4dp less, which matches the setters.
     */
    private void initMarginStartEnd() {
        if (sIsPad) {
            mItemMarginStart = MARGIN_START_END_30;
            mItemMarginEnd = MARGIN_START_END_30;
            mSwitchMarginEnd = DensityUtils.dp2px(26);
        } else {
            mItemMarginStart = MARGIN_START_END_24;
            mItemMarginEnd = MARGIN_START_END_24;
            mSwitchMarginEnd = DensityUtils.dp2px(20);
        }

    }

    /**
     * 是否启用自定义View的透明度,对WIDGET_CUSTOM类型生效,默认true
     */
    public void enableCustomWidgetAlpha(boolean can) {
        // Only affects later setEnabled and setWidgetType calls; alpha already applied is not
        // undone.
        mEnableCustomWidgetAlpha = can;
    }

    /**
     * 增大item顶部padding值
     *
     * @param increasePadding 增大像素值，px
     */
    public void increasePaddingTop(int increasePadding) {
        mItemIncreasePaddingTop = increasePadding;
    }

    /**
     * 增大item底部padding值
     *
     * @param increasePadding 增大像素值，px
     */
    public void increasePaddingBottom(int increasePadding) {
        mItemIncreasePaddingBottom = increasePadding;
    }

    public int getWidgetType() {
        return mWidgetType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws at the coordinates initLineParams last computed; showDividerLine does not
        // recompute them itself.
        super.onDraw(canvas);
        if (mShowDividerLine) {
            ReflectUtils.setCanvasNightMode(canvas, 0);
            canvas.drawLine(mLineStartX, mLineStartY, mLineEndX, mLineEndY, mPaint);
        }
    }

    /**
     * Uses children's left and right edges, so it must run after they are laid out. A half line
     * starts at the visible title's edge, or the subtitle's if there is no title, and runs to the
     * far side; in RTL this is mirrored. If neither view is visible, that x keeps its previous
     * value.
     */
    protected void initLineParams() {
        if (isLayoutRtl()) {
            mLineStartX = 0;
            if (mHalfDividerLine) {
                if (mTitleView != null && mTitleView.getVisibility() != GONE) {
                    mLineEndX = mTitleView.getRight();
                } else if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
                    mLineEndX = mSubtitleView.getRight();
                }
            } else {
                mLineEndX = getMeasuredWidth();
            }
        } else {
            mLineEndX = getMeasuredWidth();
            if (mHalfDividerLine) {
                if (mTitleView != null && mTitleView.getVisibility() != GONE) {
                    mLineStartX = mTitleView.getLeft();
                } else if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
                    mLineStartX = mSubtitleView.getLeft();
                }
            } else {
                mLineStartX = 0;
            }
        }
        // The line sits one divider height above the bottom. Example: measured height 200 and
        // divider height 1 give y = 199.
        mLineEndY = mLineStartY = getMeasuredHeight() - mDividerLineHeight;
    }

    /**
     * 设置圆角
     *
     * @param radius     圆角半径
     * @param cornerLT   左上角
     * @param cornerRT   右上角
     * @param cornerRB   右下角
     * @param cornerLB   左下角
     */
    public void setCornerRadius(float radius, boolean cornerLT,
                                boolean cornerRT, boolean cornerRB,
                                boolean cornerLB) {
        mRadius = radius;
        mLeftTopCorner = cornerLT;
        mRightTopCorner = cornerRT;
        mRightBottomCorner = cornerRB;
        mLeftBottomCorner = cornerLB;
        RoundRectPathUtils.setRoundCorner(this, 0, 0, radius, cornerLT, cornerRT, cornerRB, cornerLB);
    }

    /**
     * 设置 分割线
     *
     * @param showDividerLine show
     * @param halfDividerLine 分割线是否以半截展示
     */
    public void showDividerLine(boolean showDividerLine, boolean halfDividerLine) {
        // Neither redraws nor recomputes coordinates; the change shows on the next layout and
        // draw.
        mShowDividerLine = showDividerLine;
        mHalfDividerLine = halfDividerLine;
    }

    public void setDividerLineColor(int dividerLineColorResId) {
        mDividerLineColorResId = dividerLineColorResId;
        // Needs mPaint, so it cannot be used from initView.
        mPaint.setColor(ColorResUtils.getColor(mContext, mDividerLineColorResId));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newUIMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only a change in the night bits counts; other uiMode changes are ignored.
        if (newUIMode != mCurrentUIMode) {
            mCurrentUIMode = newUIMode;
            mUIModeChanged = true;
            if (!mDisableUIModeChange) {
                resetDefaultRes();
            }
        }
    }

    /**
     * Reapplies the default colors only to views that are VISIBLE. getColor gives one flat color,
     * so a state list set earlier through the color setters is replaced by a single color.
     */
    private void resetDefaultRes() {
        boolean visibleTitle = mTitleView != null && mTitleView.getVisibility() == View.VISIBLE;
        if (visibleTitle) {
            mTitleView.setTextColor(ColorResUtils.getColor(mContext, mDefaultTitleResId));
        }

        boolean visibleSubTitleView = mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE;
        if (visibleSubTitleView) {
            mSubtitleView.setTextColor(ColorResUtils.getColor(mContext, mDefaultSubTitleResId));
        }

        boolean visibleSummaryView = mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE;
        if (visibleSummaryView) {
            mSummaryView.setTextColor(ColorResUtils.getColor(mContext, mDefaultSummaryResId));
        }

        boolean visibleArrowView = mArrowView != null && mArrowView.getVisibility() == View.VISIBLE;
        if (visibleArrowView) {
            Drawable drawable = ColorResUtils.getDrawable(mContext, mDefaultArrowResId);
            // The arrow is tinted with the default tint color unless a global theme is active; in
            // that case the drawable is used as it is.
            if (!mIsGlobalTheme) {
                ColorStateList colorStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId));
                drawable = ColorTintUtils.tintDrawable(drawable, colorStateList, PorterDuff.Mode.SRC_IN);
                mArrowView.setImageDrawable(drawable);
            }
            else {
                mArrowView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * 是否禁止响应UI模式的切换, 即监听UI模式联动变化， 仅当时适合手动修改了所有内容后, 主动调用方可以调用该方法
     * 这时，需要自己做对UI模式变化适配操作
     * @param disable false，不禁止，即可根据UI模式变化而联动变化， true, 禁止，
     */
    public void disableUIModeChange(boolean disable) {
        // When true, day/night changes are still recorded in mCurrentUIMode and mUIModeChanged,
        // but the default colors are not reapplied.
        mDisableUIModeChange = disable;
    }
}
