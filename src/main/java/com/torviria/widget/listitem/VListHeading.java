/*
 * Builds a list-group heading row that places a title, an optional summary, an optional loading
 * spinner and a trailing control, all positioned by hand. The constructor reads styled attributes
 * and routes the widget type through the setWidgetType overloads. getWidgetView builds the four
 * heading types (TEXT and the three arrows) locally and hands them to the base as a custom view.
 * onMeasure first measures every visible child, then splits the width left after margins, spinner
 * and widget between title and summary. onLayout places children from the end edge inward, and
 * each later child reads the edges of the ones already placed. updateColor, onVisibilityChanged
 * and onConfigurationChanged re-tint or reload the arrow images when colours or UI mode change.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.privacycompliance.ClickableSpanTextView;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;

/**
 * VListHeading：分组Heading列表项。
 * 布局：主文本 + 副文本 + loading + 右侧控件。
 */
public class VListHeading extends VListBase {
    /** 文字小标 */
    public static final int TEXT = 19;
    /** 蓝色箭头 */
    public static final int ARROW_BLUE = 16;
    /** 向上箭头 */
    public static final int ARROW_UP = 17;
    /** 向下箭头 */
    public static final int ARROW_DOWN = 18;
    /**
     * Minimum row height in pixels: 38dp on pads, 40dp otherwise. Every widget built by
     * getWidgetView uses it as its height, and onMeasure adds the extra top and bottom padding to
     * it.
     */
    private int mMinHeight = DensityUtils.dp2px(sIsPad ? 38: 40);
    /**
     * Drawable ids remembered when each arrow widget is built, so onConfigurationChanged can
     * reload the same images after a UI mode change.
     */
    private int mDefaultArrowBlueResId;
    private int mDefaultArrowUpResId;
    private int mDefaultArrowDownResId;
    /**
     * Tint used for the blue arrow when updateColor takes its default path. It starts as the theme
     * accent colour and can be replaced through setArrowBlueWidgetColor.
     */
    private ColorStateList mDefaultArrowBlueWidgetColor;
    /**
     * Each of these four views is created by getWidgetView only when its type is requested. A
     * later request for the same type builds a new view and overwrites the reference.
     */
    private View mTextWidget;
    private ImageView mArrowUpImage;
    private ImageView mArrowDownImage;
    private ImageView mArrowBlueImage;
    /**
     * Last type passed to getWidgetView, stored even when that type builds nothing.
     * layoutCustomWidget reads it to choose the end inset.
     */
    private int customWidgetType;

    public VListHeading(Context context) {
        this(context, null);
    }

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor funnels here, passing null attributes and zero style values where
     * none are given.
     */
    public VListHeading(Context context, AttributeSet attrs, int defStyle, int rootViewDefault) {
        super(context, attrs, defStyle, rootViewDefault);
        // Sets the 38/40dp floor before any attribute is applied. onMeasure may raise it later but
        // starts from mMinHeight.
        setMinimumHeight(mMinHeight);
        // defStyle is used as the default style attribute, with no default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyle, 0);
        // Each attribute is applied only when present, so attributes left unset keep whatever the
        // base already set up.
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_showLoading, false));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            // The fallback of 1 is never returned, because hasValue was checked just above.
            int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType, 1);
            // The typed array is passed so a TEXT widget can take its label from textWidgetStr.
            // The other paths pass null.
            View widgetView = getWidgetView(widgetType, typedArray);
            if(widgetView != null){
                // A heading widget built here is attached as type 4 with its view. This goes
                // through the plain pass-through overload, so the title recolouring in
                // setWidgetType(int) does not run on this path.
                setWidgetType(4, widgetView);
            } else {
                // Type 4 without a built view needs a widgetLayout resource. If that attribute is
                // missing, no widget is attached at all.
                if(widgetType == 4){
                    if(typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                        setWidgetType(widgetType, typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0));
                    }
                } else {
                    // Every other type goes to setWidgetType(int). There getWidgetView returns
                    // null again, so the base receives the raw type.
                    setWidgetType(widgetType);
                }
            }
        }
        // The accent colour is read after any widget is built. Colour is only applied to the blue
        // arrow later, when updateColor runs.
        mDefaultArrowBlueWidgetColor = ColorStateList.valueOf(ThemeIconUtils.getThemeAccentColor(mContext));
        // Recycling must come last, because getWidgetView above still reads from the array.
        typedArray.recycle();
    }


    /**
     * 设置右侧控件类型
     *
     * @param widgetType 类型；ARROW_BLUE、ARROW_UP、ARROW_DOWN、TEXT 以自定义控件方式添加
     */
    @Override
    public void setWidgetType(int widgetType) {

        // Builds a fresh view for TEXT or one of the three arrows and attaches it as type 4. For
        // every other value getWidgetView returns null and the type goes to the base unchanged.
        View widgetView = getWidgetView(widgetType, null);
        if(widgetView != null) {
            super.setWidgetType(4, widgetView);
        } else {
            super.setWidgetType(widgetType);
        }
        // For type 2 or the blue arrow, and only when mIsGlobalTheme is false, the title switches
        // to the content-title colour. If the row is already disabled, the widget is also dimmed
        // now, because setEnabled only dims on later changes.
        if(widgetType == 2 || widgetType == VListHeading.ARROW_BLUE) {
            if (mTitleView != null && !mIsGlobalTheme) {
                mTitleView.setTextColor(ColorResUtils.getColor(mContext, R.color.torviria_vlistitem_heading_content_title_color_rom13_0));
                if(!isEnabled()) {
                    setViewAlpha(mCustomWidget, false);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // TEXT is not in the list below, so a text widget keeps its alpha when the row is enabled
        // or disabled.
        int widgetType = getWidgetType();
        if (mCustomWidget != null && (widgetType == 2 || widgetType == VListHeading.ARROW_BLUE || widgetType == VListHeading.ARROW_UP || widgetType == VListHeading.ARROW_DOWN)) {
            setViewAlpha(mCustomWidget, enabled);
        }
    }

    /**
     * Forwards to whatever custom widget is attached. It does nothing when none is attached.
     */
    public void setTextWidgetStr(String text) {
        if(mCustomWidget != null) {
            ListItemViews.setButtonText(mCustomWidget, text);
        }
    }

    public void setTextWidgetColor(ColorStateList colorStateList) {
        if(mCustomWidget != null) {
            ListItemViews.setButtonTextColor(mCustomWidget, colorStateList);
        }
    }

    /**
     * Acts only once a blue arrow exists. Before that, the colour is not stored. A null argument
     * restores the theme accent. updateColor then decides whether this colour or a system colour
     * is actually applied.
     */
    public void setArrowBlueWidgetColor(ColorStateList colorStateList) {
        if(mArrowBlueImage != null) {
            mDefaultArrowBlueWidgetColor = colorStateList != null ? colorStateList : ColorStateList.valueOf(ThemeIconUtils.getThemeAccentColor(mContext));
            updateColor();
        }
    }

    /**
     * Returns a new view for TEXT, ARROW_BLUE, ARROW_UP or ARROW_DOWN, and null for any other
     * type. Each view gets default layout params with its height set to mMinHeight. The arrows are
     * 46dp wide with the icon centred.
     */
    private View getWidgetView(int widgetType, TypedArray typedArray) {
        View customWidget = null;
        ViewGroup.LayoutParams params = generateDefaultLayoutParams();
        // Set before the switch, so an unrecognised type is still remembered. This makes
        // layoutCustomWidget fall back to the plain mItemMarginEnd inset.
        customWidgetType = widgetType;
        switch (widgetType) {
            case VListHeading.TEXT:
                mTextWidget = ListItemViews.newStyledButton(mContext);
                mTextWidget.setClickable(true);
                // When called from setWidgetType(int) the array is null, so the label has to be
                // set afterwards with setTextWidgetStr.
                if(typedArray != null && typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    ListItemViews.setButtonText(mTextWidget, typedArray.getString(R.styleable.VListHeading_textWidgetStr));
                }
                params.height = mMinHeight;
                mTextWidget.setLayoutParams(params);
                customWidget = mTextWidget;
                break;
            case VListHeading.ARROW_BLUE:
                // The blue arrow is left untinted here. Its colour comes from
                // updateArrowBlueWidgetColor whenever updateColor runs.
                mArrowBlueImage = new ImageView(mContext);
                mDefaultArrowBlueResId = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5;
                Drawable arrowBlueDrawable = ColorResUtils.getDrawable(mContext, mDefaultArrowBlueResId);
                mArrowBlueImage.setImageDrawable(arrowBlueDrawable);
                mArrowBlueImage.setClickable(true);
                ColorTintUtils.disableTint(mArrowBlueImage);
                mArrowBlueImage.setScaleType(ImageView.ScaleType.CENTER);
                params.height = mMinHeight;
                params.width = DensityUtils.dp2px(46);
                mArrowBlueImage.setLayoutParams(params);
                customWidget = mArrowBlueImage;
                break;
            case VListHeading.ARROW_UP:
                mArrowUpImage = new ImageView(mContext);
                mDefaultArrowUpResId = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom13_5;
                // Writes the shared arrow tint id, which onConfigurationChanged reads to re-tint
                // the up and down arrows.
                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                Drawable arrowUpDrawable = ColorResUtils.getDrawable(mContext, mDefaultArrowUpResId);
                // The image is tinted once at creation with SRC_IN, so the icon takes the arrow
                // colour while keeping its shape.
                arrowUpDrawable = ColorTintUtils.tintDrawable(arrowUpDrawable,
                        ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                mArrowUpImage.setImageDrawable(arrowUpDrawable);
                mArrowUpImage.setClickable(true);
                mArrowUpImage.setScaleType(ImageView.ScaleType.CENTER);
                params.height = mMinHeight;
                params.width = DensityUtils.dp2px(46);
                mArrowUpImage.setLayoutParams(params);
                customWidget = mArrowUpImage;
                // The arrow stays clickable but can't take focus and is hidden from accessibility
                // services.
                mArrowUpImage.setFocusableInTouchMode(false);
                mArrowUpImage.setFocusable(false);
                mArrowUpImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            case VListHeading.ARROW_DOWN:
                mArrowDownImage = new ImageView(mContext);
                mArrowDownImage.setClickable(true);
                mArrowDownImage.setScaleType(ImageView.ScaleType.CENTER);
                mDefaultArrowDownResId = R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom13_5;
                // Same shared tint id as the up arrow. onConfigurationChanged reuses it for both.
                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                Drawable arrowDownDrawable = ColorResUtils.getDrawable(mContext, mDefaultArrowDownResId);
                arrowDownDrawable = ColorTintUtils.tintDrawable(arrowDownDrawable,
                        ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                mArrowDownImage.setImageDrawable(arrowDownDrawable);
                params.height = mMinHeight;
                params.width = DensityUtils.dp2px(46);
                mArrowDownImage.setLayoutParams(params);
                customWidget = mArrowDownImage;
                mArrowDownImage.setFocusableInTouchMode(false);
                mArrowDownImage.setFocusable(false);
                // Like the up arrow, it is clickable but neither focusable nor reported to
                // accessibility.
                mArrowDownImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
        }
        return customWidget;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass runs first so getMeasuredWidth below holds the row width used to compute
        // availableWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The summary and arrow are measured only when VISIBLE. The other children are measured
        // unless GONE, so an INVISIBLE one still takes space.
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            childMeasure(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == VISIBLE) {
            childMeasure(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            childMeasure(mCustomWidget, widthMeasureSpec, heightMeasureSpec);
        }
        if (mLoadingView != null && mLoadingView.getVisibility() != GONE) {
            childMeasure(mLoadingView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            childMeasure(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }
        // Both widths are the full single-line text widths reported by measureTextWidth. Each
        // stays 0 when its view is GONE.
        int summaryTextWidth = 0;
        int leftTextWidth = 0;
        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            leftTextWidth = (int) measureTextWidth(mTitleView);
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            summaryTextWidth = (int) measureTextWidth(mSummaryView);
        }

        if (LIST_DEBUG) {
            DebugLog.d("vlistitem_5.0.0.4", " leftTextWidth:"+leftTextWidth+" summaryWidth:"+summaryTextWidth+" text:"+mTitleView.getText());
        }

        int loadingWidth = 0;
        if (mLoadingView != null && mLoadingView.getVisibility() == VISIBLE) {
            // Before ROM 14 the spinner follows the title with a 10 gap. On ROM 14 it sits at the
            // end edge, so its reserve uses the end margin. This matches layoutLoadingView.
            if (!sIsRom14) {
                loadingWidth = mLoadingView.getMeasuredWidth() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                loadingWidth = mLoadingView.getMeasuredWidth() + mItemMarginEnd;
            }
        }

        // Width taken by everything except the two texts. If the summary is visible, it adds the
        // end margin when mWidgetType is 1, or the summary-to-widget gap otherwise, and then
        // MIDDLE_MARGIN. Example: width 1080 and usedWidth 150 give availableWidth 930.
        int usedWidth = loadingWidth + mItemMarginStart + getWidgetWidth();
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            if (mWidgetType == 1) {
                usedWidth = usedWidth + mItemMarginEnd;
            } else {
                usedWidth = usedWidth + SUMMARY_WIDGET_MARGIN_10;
            }
        }

        usedWidth += MIDDLE_MARGIN;
        int availableWidth = getMeasuredWidth() - usedWidth;
        if (LIST_DEBUG) {
            DebugLog.d("vlistitem_5.0.0.4", "usedWidth:" + usedWidth + " listContentWidth:" + getMeasuredWidth()
                    + " availableWidth:" + availableWidth + " text:"+mTitleView.getText());
        }

        // Cap on the other side once one text would run past two lines. With availableWidth 930,
        // round(325.5) gives 326.
        int textMaxWidth = Math.round(0.35f * availableWidth);
        // The overflow branches run only when the texts together do not fit and at least one text
        // alone fills the whole width. Otherwise the sharing branch below is used.
        if (leftTextWidth + summaryTextWidth > availableWidth
                && (leftTextWidth >= availableWidth || summaryTextWidth >= availableWidth)) {
            boolean leftTextWidthOut = leftTextWidth >= availableWidth;
            boolean summaryWidthOut = summaryTextWidth >= availableWidth;
            if (leftTextWidthOut && summaryWidthOut) {
                //两边文字都超出可用宽度，均分
                int equallyDivide = Math.round(0.5f * availableWidth);
                mTitleView.setMaxWidth(equallyDivide);
                measureTextView(mTitleView, equallyDivide);

                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(equallyDivide);
                    measureTextView(mSummaryView, equallyDivide);
                }

                if (LIST_DEBUG) {
                    DebugLog.d("vlistitem_5.0.0.4", "divide equally:" + equallyDivide + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else if (leftTextWidthOut) {
                //左边文字超出可用宽度，副文本未超出
                int moreLine = leftTextWidth / (availableWidth - summaryTextWidth);
                int mod = leftTextWidth % (availableWidth - summaryTextWidth);
                int leftTextMaxWidth = availableWidth - summaryTextWidth;
                // Example with availableWidth 930: summary 400 leaves 530, and title 1600 gives
                // moreLine 3, so the title counts as too long. A title of 1060 gives moreLine 2
                // with mod 0, so it fits in two lines.
                if (moreLine > 2 || (moreLine == 2 && mod != 0)) {
                    //文字太长时另一侧文字最多占可用宽度的35%
                    if (summaryTextWidth > textMaxWidth) {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(textMaxWidth);
                            measureTextView(mSummaryView, textMaxWidth);
                        }
                        leftTextMaxWidth = availableWidth - textMaxWidth;
                    } else {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(summaryTextWidth);
                            measureTextView(mSummaryView, summaryTextWidth);
                        }
                    }
                } else if (mSummaryView != null) {
                    //两行以内可显示完
                    mSummaryView.setMaxWidth(summaryTextWidth);
                    measureTextView(mSummaryView, summaryTextWidth);
                }

                // The title is always measured last, using whichever leftover width the branches
                // above chose.
                mTitleView.setMaxWidth(leftTextMaxWidth);
                measureTextView(mTitleView, leftTextMaxWidth);
                if (LIST_DEBUG) {
                    DebugLog.d("vlistitem_5.0.0.4", "leftTextWidth >= availableWidth line:" + moreLine + " mod:" + mod + " summaryWidth:" + summaryTextWidth + " maxLength:" + textMaxWidth + " maxWidth:" + leftTextMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                //副文本超出可用宽度，左边文字未超出
                int moreLine = summaryTextWidth / (availableWidth - leftTextWidth);
                int mod = summaryTextWidth % (availableWidth - leftTextWidth);
                int summaryMaxWidth = availableWidth - leftTextWidth;
                if (moreLine > 2 || (moreLine == 2 && mod != 0)) {
                    //文字太长时另一侧文字最多占可用宽度的35%
                    if (leftTextWidth > textMaxWidth) {
                        mTitleView.setMaxWidth(textMaxWidth);
                        measureTextView(mTitleView, textMaxWidth);
                        summaryMaxWidth = availableWidth - textMaxWidth;
                    } else {
                        mTitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mTitleView, leftTextWidth);
                        summaryMaxWidth = availableWidth - leftTextWidth;
                    }
                } else {
                    //两行以内可显示完
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                }

                // The summary takes whatever the title left. With a short title it can end up
                // wider than its initial 90dp cap.
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(summaryMaxWidth);
                    measureTextView(mSummaryView, summaryMaxWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d("vlistitem_5.0.0.4", "summaryWidth >= availableWidth line:" + moreLine + " mod:" + mod + " summaryWidth:" + summaryTextWidth + " maxLength:" + textMaxWidth + " maxWidth:" + summaryMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        } else {
            //较短一边最多占可用宽度的一半，其余宽度留给另一边
            boolean isTitleLayoutLonger = leftTextWidth >= summaryTextWidth;
            // Example with availableWidth 930: title 600 and summary 500 reach this branch. The
            // title is longer, maxLength is 465, the summary is cut to 465 and the title gets 465.
            // With summary 300, the title gets 630.
            int maxLength = Math.round(0.5f * availableWidth);
            if (isTitleLayoutLonger) {
                int maxWidth;
                if (summaryTextWidth > maxLength) {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                    maxWidth = availableWidth - maxLength;
                } else {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryTextWidth);
                        measureTextView(mSummaryView, summaryTextWidth);
                    }
                    maxWidth = availableWidth - summaryTextWidth;
                }

                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (LIST_DEBUG) {
                    DebugLog.d("vlistitem_5.0.0.4", "isTitleLayoutLonger summaryWidth:" + summaryTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                int maxWidth;
                // The title is the shorter side here. It is capped at half the width, and the
                // summary gets the rest.
                if (leftTextWidth > maxLength) {
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);

                    maxWidth = availableWidth - maxLength;
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);

                    maxWidth = availableWidth - leftTextWidth;
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (LIST_DEBUG) {
                    DebugLog.d("vlistitem_5.0.0.4", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText()+" titleWidth:"+mTitleView.getMeasuredWidth());
                }
            }
        }

        // Extra padding resets the floor to mMinHeight plus both paddings on every pass. Example:
        // 40dp with 8dp top and 8dp bottom gives 56dp.
        if(mItemIncreasePaddingTop != 0 || mItemIncreasePaddingBottom != 0) {
            setMinimumHeight(mMinHeight + mItemIncreasePaddingTop + mItemIncreasePaddingBottom);
            if (LIST_DEBUG) {
                DebugLog.i("vlistitem_5.0.0.4", "increasePaddingTop" + DensityUtils.px2dp(mItemIncreasePaddingTop) + "mItemIncreasePaddingBottom" + DensityUtils.px2dp(mItemIncreasePaddingBottom) + " getMinimumHeight:" + DensityUtils.px2dp(getMinimumHeight()));
            }
        }
        // A wrapped title can require more height than the floor. The floor is raised to the title
        // height plus the row padding, and this step never lowers it.
        if(mTitleView.getVisibility() != GONE) {
            int minHeight = mTitleView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (getMinimumHeight() < minHeight) {
                setMinimumHeight(minHeight);
            }
        }
        // The width follows the parent spec. WRAP_CONTENT (-2) passed as a spec has a mode that
        // matches none of getDefaultSize's cases, so the height is always the suggested minimum
        // height, whatever heightMeasureSpec says.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds a two-entry list: enabled and pressed maps to the accent with alpha 77 via withAlpha,
     * and every other state maps to the plain accent. The empty state set must stay last, because
     * the first matching entry wins.
     */
    private ColorStateList getSystemColorStateList(int accentColor) {
        int[][] states = {
                {android.R.attr.state_enabled, android.R.attr.state_pressed},
                {}
        };
        int alphaAt30Percent = ColorResUtils.withAlpha(accentColor, 77);
        int[] colors = new int[]{
                alphaAt30Percent,
                accentColor
        };
        return new ColorStateList(states, colors);
    }

    public void setLoadingVisible(boolean loading) {
        // The spinner is created only when shown. Hiding it before it exists does nothing.
        if(loading) {
            addLoadingView();
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    @Override
    protected void initView() {
        // The night-mode flag must be set before the views are added, because addTitleView and
        // addArrowView read it to choose colours and drawables.
        mIsGlobalTheme = NightModeUtils.isNightMode(mContext);
        addTitleView();
        addArrowView();
    }

    private void addTitleView() {
        // The null check makes repeated calls harmless. The title starts GONE, and its width
        // params are 0 because onMeasure sets its size through setMaxWidth.
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(GONE);
            // Title text size is 12sp on pads and 13sp otherwise.
            float titleSize = sIsPad ? 12 : 13;
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

            if (!isEnabled()) {
                setSubViewEnable(mTitleView, false);
            }
            // The colour id comes from getThemeResId, based on the heading default colour, the
            // night flag and a named theme colour. It is kept as mDefaultTitleResId.
            mDefaultTitleResId = NightModeUtils.getThemeResId(mContext, R.color.torviria_vlistitem_heading_title_color_rom13_0, mIsGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(ColorResUtils.getColor(mContext, mDefaultTitleResId));
            TextWeightUtils.setMediumTextWeight(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params =  generateDefaultLayoutParams();
            params.width = 0;
            addView(mTitleView, params);
        }
    }

    private void addLoadingView() {
        // The spinner is created once, starts hidden, and is fixed at 24dp square.
        if (mLoadingView == null) {
            mLoadingView = ListItemViews.newProgressBar(mContext);
            mLoadingView.setId(R.id.loading);
            mLoadingView.setVisibility(GONE);
            if (!isEnabled()) {
                setSubViewEnable(mLoadingView, false);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(24), DensityUtils.dp2px(24));
            addView(mLoadingView, params);
        }
    }

    @Override
    protected void addSummaryView() {
        // The summary starts GONE at 12sp, with end gravity so it hugs the widget side. The 90dp
        // max width is only a starting value, because onMeasure replaces it on every measure pass.
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setSubViewEnable(mSummaryView, false);
            }
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mDefaultSummaryResId = NightModeUtils.getThemeResId(mContext, R.color.torviria_vlistitem_summary_color_rom13_0, mIsGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(ColorResUtils.getColor(mContext, mDefaultSummaryResId));
            TextWeightUtils.setLightTextWeight(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setMaxWidth(DensityUtils.dp2px(90f));
            ViewGroup.LayoutParams params =  generateDefaultLayoutParams();
            addView(mSummaryView, params);
        }
    }

    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(GONE);
            if (!isEnabled()) {
                setSubViewEnable(mArrowView, false);
            }
            // ROM 14 uses its own heading arrow drawable, and older ROMs use the generic one.
            int resIconArrow = sIsRom14 ? R.drawable.torviria_vlistitem_heading_icon_arrow_right_normal_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;
            // In night mode or on ROMs below 13, the arrow resource is resolved through
            // getThemeResId and used without a tint. Otherwise the drawable is tinted with the
            // arrow colour, and that tint id is stored.
            if ((mIsGlobalTheme || RomVersionUtils.getRomVersion(mContext) < 13.0f)) {
                mDefaultArrowResId = NightModeUtils.getThemeResId(mContext, resIconArrow, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mDefaultArrowResId);
            } else {
                mDefaultArrowResId = resIconArrow;
                Drawable drawable = ColorResUtils.getDrawable(mContext, mDefaultArrowResId);

                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                drawable = ColorTintUtils.tintDrawable(drawable,
                        ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                mArrowView.setImageDrawable(drawable);
            }
            ViewGroup.LayoutParams params =  generateDefaultLayoutParams();
            addView(mArrowView, params);
        }
    }

    @Override
    public void setWidgetType(int widgetType, View customWidget) {
        // A pass-through. The constructor calls it with type 4 for built widgets, so it skips the
        // title recolouring done in setWidgetType(int).
        super.setWidgetType(widgetType, customWidget);
    }


    @Override
    protected void updateColor() {

        // Each callback ends in updateArrowBlueWidgetColor and differs only in the colour it uses.
        // The default path uses mDefaultArrowBlueWidgetColor, and the system paths build a
        // pressed/normal list from a system colour.
        ThemeIconUtils.applySystemColors(mContext, mFollowSystemColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                updateArrowBlueWidgetColor(mDefaultArrowBlueWidgetColor);
            }

            @Override
            public void setSystemColorRom13AndLess(float osVersion) {
                updateArrowBlueWidgetColor(getSystemColorStateList(ThemeIconUtils.getSystemPrimaryColor()));
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                updateArrowBlueWidgetColor(getSystemColorStateList(colors[2]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                updateArrowBlueWidgetColor(getSystemColorStateList(colors[1]));
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Re-running updateColor each time the row becomes visible lets the blue arrow pick up
        // colour changes made while it was hidden.
        if(visibility == View.VISIBLE) {
            updateColor();
        }
    }

    private void updateArrowBlueWidgetColor(ColorStateList colorStateList) {
        // Does nothing unless a blue arrow was built. Otherwise it tints the arrow's current
        // drawable and sets it back on the image.
        if(mArrowBlueImage != null) {
            Drawable drawable = mArrowBlueImage.getDrawable();
            drawable = ColorTintUtils.tintDrawable(drawable, colorStateList, PorterDuff.Mode.SRC_IN);
            mArrowBlueImage.setImageDrawable(drawable);
        }
    }

    /**
     * Positions the title from the start edge at its measured width, then clamps its far edge. It
     * stops MIDDLE_MARGIN short of a visible summary, or mMarginIconTitle12 short of a visible
     * custom widget when there is no summary. This relies on those views already being laid out.
     */
    private void layoutTitleView() {
        int left;
        int right;
        if (isLayoutRtl()) {
            right = getWidth() - getPaddingStart() - mItemMarginStart;
            left = right - mTitleView.getMeasuredWidth();
            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
                int maxWidth = mSummaryView.getRight() + MIDDLE_MARGIN;
                if(left < maxWidth) {
                    left = maxWidth;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                int maxWidth = mCustomWidget.getRight() + mMarginIconTitle12;
                if(left < maxWidth) {
                    left = maxWidth;
                }
            }
        } else {
            left = getPaddingStart() + mItemMarginStart;
            right = left + mTitleView.getMeasuredWidth();
            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
                // LTR example: start 60, title width 700 gives right 760. With a summary left edge
                // at 700 and MIDDLE_MARGIN 30, right is clamped to 670.
                int maxWidth = mSummaryView.getLeft() - MIDDLE_MARGIN;
                if(right > maxWidth) {
                    right = maxWidth;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                int maxWidth = mCustomWidget.getLeft() - mMarginIconTitle12;
                if(right > maxWidth) {
                    right = maxWidth;
                }
            }
        }

        layoutChild(mTitleView, left, right, getMeasuredHeight());
    }

    private void layoutSummaryView() {
        int left;
        int right;
        // In RTL the summary is placed just past the arrow or widget's right edge plus the 10 gap,
        // or at the padded end when there is neither. Its measured width extends it from there.
        if (isLayoutRtl()) {
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                right = mArrowView.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                right = mCustomWidget.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                right = getPaddingEnd() + mItemMarginEnd;
            }
            left = right;
            right = left + mSummaryView.getMeasuredWidth();
        } else {
            // LTR uses the same priority as RTL: arrow first, then custom widget, then the padded
            // end edge. The summary's right edge sits 10 before the first one found.
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                right = mArrowView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                right = mCustomWidget.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else {
                right = getWidth() - getPaddingEnd() - mItemMarginEnd;
            }
            left = right - mSummaryView.getMeasuredWidth();
        }
        layoutChild(mSummaryView, left, right, getMeasuredHeight());
    }

    private void layoutLoadingView() {
        int leftV;
        int rightV;
        if (isLayoutRtl()) {
            // Before ROM 14 the spinner trails the title by 10, so the title must already be laid
            // out. On ROM 14 it is pinned to the padded end edge.
            if (!sIsRom14) {
                rightV = mTitleView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
                leftV = rightV - mLoadingView.getMeasuredWidth();
            } else {
                leftV = getPaddingEnd() + mItemMarginEnd;
                rightV = leftV + mLoadingView.getMeasuredWidth();
            }
        } else {
            if (!sIsRom14) {
                leftV = mTitleView.getRight() + SUMMARY_WIDGET_MARGIN_10;
                rightV = leftV + mLoadingView.getMeasuredWidth();
            } else {
                rightV = getWidth() - getPaddingEnd() - mItemMarginEnd;
                leftV = rightV - mLoadingView.getMeasuredWidth();
            }
        }
        layoutChild(mLoadingView, leftV, rightV, getMeasuredHeight());
    }

    private void layoutArrowView() {
        int left;
        int right;
        if (isLayoutRtl()) {
            // The arrow is pinned to the padded end edge, inset by mItemMarginEnd, in both
            // directions.
            left = getPaddingEnd() + mItemMarginEnd;
            right = left + mArrowView.getMeasuredWidth();
        } else {
            right = getWidth() - getPaddingEnd() - mItemMarginEnd;
            left = right - mArrowView.getMeasuredWidth();
        }
        layoutChild(mArrowView, left, right, getMeasuredHeight());
    }

    private void layoutCustomWidget() {
        int left;
        int right;
        if (isLayoutRtl()) {
            // The end inset is mItemMarginEnd, reduced by 14dp for the blue arrow and by 18dp for
            // the up and down arrows. Math.max stops it from going below 0. Example: a 24dp margin
            // gives 10dp for the blue arrow, and a 16dp margin gives 0 for up or down.
            int paddingEnd = getPaddingEnd();
            left = paddingEnd + mItemMarginEnd;
            if(customWidgetType == ARROW_BLUE) {
                left = paddingEnd + Math.max(0, mItemMarginEnd - DensityUtils.dp2px(14));
            } else  if(customWidgetType == ARROW_DOWN) {
                left = paddingEnd + Math.max(0, mItemMarginEnd - DensityUtils.dp2px(18));
            } else if(customWidgetType == ARROW_UP) {
                left = paddingEnd + Math.max(0, mItemMarginEnd - DensityUtils.dp2px(18));
            }
            right = left + mCustomWidget.getMeasuredWidth();
        } else {
            // Same insets as the RTL branch, measured back from the right edge minus padding.
            int end = getWidth() - getPaddingEnd();
            right = end - mItemMarginEnd;
            if(customWidgetType == ARROW_BLUE) {
                right = end - Math.max(0, mItemMarginEnd - DensityUtils.dp2px(14));
            } else  if(customWidgetType == ARROW_DOWN) {
                right = end - Math.max(0, mItemMarginEnd - DensityUtils.dp2px(18));
            } else if(customWidgetType == ARROW_UP) {
                right = end - Math.max(0, mItemMarginEnd - DensityUtils.dp2px(18));
            }
            left = right - mCustomWidget.getMeasuredWidth();
        }
        layoutChild(mCustomWidget, left, right, getMeasuredHeight());
    }

    private int layoutChild(View child, int left, int right, int bottom) {
        int cHeight = child.getMeasuredHeight();
        int cWidth = child.getMeasuredWidth();
        // 在扣除额外上下内边距后的区域内垂直居中
        int cTop = (bottom - cHeight - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2 + mItemIncreasePaddingTop;
        int cBottom = cTop + cHeight;

        child.layout(left, cTop, right, cBottom);
        return cWidth;
    }

    /**
     * Left empty: the title is positioned only by layoutTitleView during onLayout.
     */
    @Override
    protected void updateTitlePosition() {}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The order matters. Arrow and widget go first, then the summary reads their edges, the
        // title reads the summary or widget, and before ROM 14 the spinner reads the title. The l,
        // t, r and b arguments are not used; each child uses this view's own width and height.
        if (mArrowView != null && mArrowView.getVisibility() != GONE) {
            layoutArrowView();
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            layoutCustomWidget();
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            layoutSummaryView();
        }
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            layoutTitleView();
        }
        if (mLoadingView != null && mLoadingView.getVisibility() != GONE) {
            layoutLoadingView();
        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The flag is cleared as it is read, so each UI mode change reloads the arrows at most
        // once. mDisableUIModeChange skips the reload but still clears the flag.
        if (mUIModeChanged) {
            mUIModeChanged = false;
            if (!mDisableUIModeChange) {
                if (mArrowBlueImage != null && mArrowBlueImage.getVisibility() == VISIBLE) {
                    // The blue arrow is reset to its raw resource without a tint. Its colour is
                    // only restored the next time updateColor runs.
                    mArrowBlueImage.setImageResource(mDefaultArrowBlueResId);
                }
                if (mArrowUpImage != null && mArrowUpImage.getVisibility() == VISIBLE) {
                    Drawable drawableArrowUp = ColorResUtils.getDrawable(mContext, mDefaultArrowUpResId);
                    // Up and down arrows are re-tinted with the shared arrow colour unless
                    // mIsGlobalTheme is set. In that case the untinted drawable is used.
                    if (!mIsGlobalTheme) {
                        drawableArrowUp = ColorTintUtils.tintDrawable(drawableArrowUp,
                                ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                        mArrowUpImage.setImageDrawable(drawableArrowUp);
                    } else {
                        mArrowUpImage.setImageDrawable(drawableArrowUp);
                    }
                }
                if (mArrowDownImage != null && mArrowDownImage.getVisibility() == VISIBLE) {
                    Drawable drawableArrowDown = ColorResUtils.getDrawable(mContext, mDefaultArrowDownResId);
                    if (!mIsGlobalTheme) {
                        drawableArrowDown = ColorTintUtils.tintDrawable(drawableArrowDown,
                                ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                        mArrowDownImage.setImageDrawable(drawableArrowDown);
                    } else {
                        mArrowDownImage.setImageDrawable(drawableArrowDown);
                    }
                }
            }
        }
    }
}
