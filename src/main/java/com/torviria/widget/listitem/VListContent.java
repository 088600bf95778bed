/*
 * A list-row view group that creates its child views (title, subtitle, badge, icon, summary,
 * arrow) on demand, measures them itself and places them by hand in both left-to-right and
 * right-to-left layouts. The constructor reads styled attributes and passes each one to the
 * matching public setter. The setters shown create a child lazily through an add*View method, and
 * the children live in fields shared with VListBase. In onMeasure, every visible child is measured
 * first. Then calcAvailableWidth finds the width left for text, allocationSpace splits that width
 * between the left text block and the summary by setting max widths, and adjustHeight picks the
 * vertical padding and the minimum height that the final height is taken from. onLayout places the
 * end-side widgets before the summary, and the title before the subtitle and badge, because later
 * steps read the bounds of views placed earlier.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.privacycompliance.ClickableSpanTextView;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.widget.vclickdrawable.ClickSelectorDrawable;

/**
 * 列表项，可设置左侧图标、标题、副标题、摘要以及右侧控件类型，支持点击高亮背景和分割线
 */

public class VListContent extends VListBase {
    /**
     * Icon size styles accepted by setIconSize, which turns them into pixels through
     * ColorResUtils.getIconSizePx. The constructor also passes the icon_size attribute here when
     * it is positive.
     */
    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_28 = 28;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 = 36;
    public static final int ICON_SIZE_48 = 48;
    public static final int ICON_SIZE_64 = 64;

    private boolean mDisableHeightAdjust = false;// 是否禁用高度自适应，禁用时使用固定高度
    private int mFixedItemHeight = 0;// 禁用高度自适应时固定的item高度
    private boolean mDisablePaddingTopAndBottom = false;// 默认item自适应时会调整viewpadding垂直方向上的值
    /**
     * When true, adjustHeight still works out the row height but does not apply it with
     * setMinimumHeight. The measured height then keeps whatever minimum was set before.
     */
    private boolean mDisableMinHeight = false;
    /**
     * Background drawable installed by showListItemSelector or showCardListItemSelector. It is
     * kept so that card colours can be changed in place and recoloured after a UI mode change.
     */
    private ClickSelectorDrawable mVListItemSelectorDrawable;
    /**
     * Colour resource ids from the last showCardListItemSelector call; 0 means none was set.
     * onConfigurationChanged resolves them again only when both ids are non-zero.
     */
    private int mSelectorClickColorResId = 0;
    private int mSelectorCardColorResId = 0;
    /**
     * Pixel sizes read once in the constructor. The pad resources are used for single-line padding
     * and for the single- and multi-line minimum heights when sIsPad is set. adjustHeight chooses
     * among these values on every measure pass.
     */
    private int MULTI_LINE_PADDING_12;
    private int SINGLE_LINE_PADDING;
    private int SINGLE_LINE_HEIGHT;
    private int SINGLE_LINE_WITH_ICON_HEIGHT_50;
    private int MULTI_LINE_HEIGHT;

    public VListContent(Context context) {
        this(context, null);
    }

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Loads the dimension fields, then applies each styled attribute that is present by calling
     * the same public setter code would use. XML configuration and programmatic configuration
     * therefore go through one path.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        MULTI_LINE_PADDING_12 = ColorResUtils.getDimenPixelSize(context, R.dimen.torviria_vlistitem_content_muliline_padding_rom13_5);
        SINGLE_LINE_PADDING = ColorResUtils.getDimenPixelSize(
                context,
                sIsPad ? R.dimen.torviria_vlistitem_content_singleline_pad_padding_rom13_5
                        : R.dimen.torviria_vlistitem_content_singleline_padding_rom13_5);
        SINGLE_LINE_HEIGHT = ColorResUtils.getDimenPixelSize(
                context,
                sIsPad ? R.dimen.torviria_vlistitem_content_singleline_pad_min_height_rom13_5
                        : R.dimen.torviria_vlistitem_content_singleline_min_height_rom13_5);
        SINGLE_LINE_WITH_ICON_HEIGHT_50 = ColorResUtils.getDimenPixelSize(context,
                R.dimen.torviria_vlistitem_content_singleline_with_icon_min_height_rom13_5);
        MULTI_LINE_HEIGHT = ColorResUtils.getDimenPixelSize(
                context,
                sIsPad ? R.dimen.torviria_vlistitem_content_multiline_pad_min_height_rom13_5
                        : R.dimen.torviria_vlistitem_content_multiline_min_height_rom13_5);

        // The default style resource is passed as 0, even when defStyleRes is non-zero. Only the
        // theme attribute defStyleAttr can supply defaults for these attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.VListContent_icon)) {
            int resId = typedArray.getResourceId(R.styleable.VListContent_icon, 0);
            Drawable icon = ColorResUtils.getDrawable(mContext, resId);
            setIcon(icon);
        }
        if (typedArray.hasValue(R.styleable.VListContent_icon_size)) {
            // With the -1 default, or any non-positive value, setIconSize is not called and the
            // icon keeps its default layout params.
            int iconStyle = typedArray.getInt(R.styleable.VListContent_icon_size, -1);
            if (iconStyle > 0) {
                setIconSize(iconStyle);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_title)) {
            CharSequence title = typedArray.getText(R.styleable.VListContent_title);
            setTitle(title);
        }
        if (typedArray.hasValue(R.styleable.VListContent_subtitle)) {
            CharSequence subTitle = typedArray.getText(R.styleable.VListContent_subtitle);
            setSubtitle(subTitle);
        }
        // This call is made whatever the attribute says. With false, setBadgeVisible only hides an
        // existing badge and never creates one.
        setBadgeVisible(typedArray.getBoolean(R.styleable.VListContent_showBadge, false));

        if (typedArray.hasValue(R.styleable.VListContent_summary)) {
            CharSequence summary = typedArray.getText(R.styleable.VListContent_summary);
            setSummary(summary);
        }

        if (typedArray.hasValue(R.styleable.VListContent_contentWidgetType)) {
            // Type 4 needs a layout resource. If widgetLayout is absent, no widget type is set at
            // all. Every other value goes straight to setWidgetType, and 1 is the default read
            // when the value cannot be read.
            int widgetType = typedArray.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (widgetType == 4) {
                if (typedArray.hasValue(R.styleable.VListContent_widgetLayout)) {
                    int widgetLayout = typedArray.getResourceId(R.styleable.VListContent_widgetLayout, 0);
                    setWidgetType(widgetType, widgetLayout);
                }
            } else {
                setWidgetType(widgetType);
            }
        }

        // Only a true value has an effect. False leaves any selector set by other code in place.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelector)) {
            boolean showItemSelector = typedArray.getBoolean(R.styleable.VListContent_showItemSelector, false);
            if (showItemSelector) {
                showListItemSelector();
            }
        }

        // An explicit colour replaces the default selector from the block above with a new
        // drawable in that colour. An ARGB value of exactly -1 (opaque white) cannot be chosen
        // this way, because showListItemSelector treats -1 as "use the default colour".
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            int itemSelectorColor = typedArray.getColor(R.styleable.VListContent_showItemSelectorColor, -1);
            showListItemSelector(itemSelectorColor);
        }
        typedArray.recycle();
    }

    /**
     * Creates the icon view on first use. A null drawable hides the view (GONE), so measuring
     * treats the row as having no icon. That also enables the shorter single-line minimum height
     * in adjustHeight.
     */
    public void setIcon(Drawable icon) {
        addIconView();
        mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        mIconView.setImageDrawable(icon);
    }

    /**
     * 设置图标大小
     * 
     * @param iconStyle
     *            图标大小，如ICON_SIZE_24、ICON_SIZE_28、ICON_SIZE_30、ICON_SIZE_36、ICON_SIZE_48、ICON_SIZE_64
     */
    public void setIconSize(int iconStyle) {
        // Width and height get the same pixel value, so the icon box is square. FIT_CENTER then
        // scales the drawable to fit inside it while keeping its aspect ratio.
        addIconView();
        if (mIconView != null) {
            ViewGroup.LayoutParams mIconViewParams = mIconView.getLayoutParams();
            mIconViewParams.height = mIconViewParams.width = ColorResUtils.getIconSizePx(iconStyle);
            mIconView.setLayoutParams(mIconViewParams);
            mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 设置副标题文案
     */
    public void setSubtitle(CharSequence text) {
        // Null or empty text never creates the subtitle view; an existing one is hidden instead.
        // updateTitlePosition runs afterwards because the title's padding depends on whether the
        // subtitle is visible.
        if (!TextUtils.isEmpty(text)) {
            addSubtitleView();
        }
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            mSubtitleView.setText(text);
            updateTitlePosition();// 更新主标题位置
        }
    }

    /**
     * 在标题右侧显示8*8dp的小圆点
     * 
     * @param visible
     *            是否显示小圆点
     */
    public void setBadgeVisible(boolean visible) {
        // Showing the badge creates it when needed. Hiding it only changes the visibility of an
        // existing view.
        if (visible) {
            addBadgeView();
        }
        if (mBadgeView != null) {
            mBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取列表项右侧的switch开关
     * 
     * @return 开关控件
     */
    public View getSwitchView() {
        // May return null. The switch view is created elsewhere; this class only measures it,
        // places it and keeps the summary and subtitle clear of it.
        return mSwitchView;
    }

    /**
     * 预先测量文本控件、图标等高度
     * 
     */
    private void measureAllChildView(int widthSpec, int heightSpec) {
        // Measures each visible child against the row's own specs before any width is shared out.
        // This gives the measured widths that calcAvailableWidth reads, such as the icon width.
        // allocationSpace later measures the text views again through measureTextView, using the
        // widths it gives them.
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            childMeasure(mSummaryView, widthSpec, heightSpec);
        }

        if (mArrowView != null && mArrowView.getVisibility() == View.VISIBLE) {
            childMeasure(mArrowView, widthSpec, heightSpec);
        }

        if (mSwitchView != null && mSwitchView.getVisibility() == View.VISIBLE) {
            childMeasure(mSwitchView, widthSpec, heightSpec);
        }

        if (mCustomWidget != null && mCustomWidget.getVisibility() == View.VISIBLE) {
            childMeasure(mCustomWidget, widthSpec, heightSpec);
        }

        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            childMeasure(mIconView, widthSpec, heightSpec);
        }

        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            childMeasure(mBadgeView, widthSpec, heightSpec);
        }

        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            childMeasure(mTitleView, widthSpec, heightSpec);
        }

        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            childMeasure(mSubtitleView, widthSpec, heightSpec);
        }
    }

    /**
     * 
     * 根据文本需要的宽度，分配Title和Subtitle,Summary宽度，确保能显示够内容
     * 
     * @param availableWidth
     *            实际剩余可用宽度
     * @param leftTextWidth
     *            左侧主副文案最大的宽度
     * @param summaryWidth
     *            summary需要的实际宽度
     */
    private void allocationSpace(int availableWidth, int leftTextWidth, int summaryWidth) {
        // Chooses max widths for the left block (title and subtitle) and the summary. There are
        // two regimes: overflow, where the two texts do not fit together and one of them alone
        // fills the space, and the ordinary split around half of the space.
        final float SPLIT_RATIO = 0.5F;
        // Cap used for the side that yields when the other side would need more than two lines.
        // Example: availableWidth 600 gives maxLength 210.
        int maxLength = Math.round(availableWidth * 0.35f);

        // The overflow regime is entered only when the sum does not fit and at least one side
        // alone is as wide as the space. Example with 600 available: left 700 and summary 100
        // enter it; left 400 and summary 300 do not, even though their sum is 700.
        if ((leftTextWidth + summaryWidth) > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            // Both sides alone fill the space, so title, subtitle and summary each get half.
            // Example: 600 gives 300 each.
            if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                // 两侧文案都超出可用宽度，平分空间
                int halfWidth = Math.round(availableWidth * SPLIT_RATIO);
                mTitleView.setMaxWidth(halfWidth);
                measureTextView(mTitleView, halfWidth);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(halfWidth);
                    measureTextView(mSubtitleView, halfWidth);
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(halfWidth);
                    measureTextView(mSummaryView, halfWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d(
                            "vlistitem_5.0.0.4",
                            "divide equally:" + halfWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                                    + " text:" + mTitleView.getText());
                }
            } else if (leftTextWidth >= availableWidth) {
                int maxWidth = availableWidth - summaryWidth;
                int line = leftTextWidth / maxWidth;
                int mod = leftTextWidth % maxWidth;
                if (line <= 2 && (line != 2 || mod == 0)) {
                    // 左侧文案不超过两行，summary完整显示
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                } else if (summaryWidth > maxLength) {
                    // summary最多占用maxLength，剩余给左侧
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                    // The left text needs three or more lines and the summary is wider than the
                    // cap. The summary is held to maxLength and the left block gets the rest.
                    // Example: 600 available and summary 300 give summary 210 and left 390.
                    maxWidth = availableWidth - maxLength;
                } else {
                    // The summary is no wider than the cap, so it keeps its full width and
                    // maxWidth stays availableWidth minus summaryWidth.
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                // Title and subtitle get the same max width, so the left column wraps at one edge.
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureTextView(mSubtitleView, maxWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d(
                            "vlistitem_5.0.0.4",
                            "leftTextWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:"
                                    + maxLength + " maxWidth:" + maxWidth + " summaryHeight:"
                                    + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                int maxWidth = availableWidth - leftTextWidth;
                int line = summaryWidth / maxWidth;
                int mod = summaryWidth % maxWidth;
                if (line <= 2 && (line != 2 || mod == 0)) {
                    // summary不超过两行，左侧完整显示
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                } else if (leftTextWidth > maxLength) {
                    // 左侧最多占用maxLength，剩余给summary
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxLength);
                        measureTextView(mSubtitleView, maxLength);
                    }
                    maxWidth = availableWidth - maxLength;
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                }
                // The summary takes whatever maxWidth ended as in the branch above.
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d(
                            "vlistitem_5.0.0.4",
                            "summaryWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:"
                                    + maxLength + " maxWidth:" + maxWidth + " summaryHeight:"
                                    + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        } else {
            // Ordinary split: the shorter side is capped at half of the space and the longer side
            // takes the rest. Example with 600 available: left 400 and summary 350 give summary
            // 300 and left 300; left 400 and summary 100 give summary 100 and left 500.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            // Half of the available width. Despite the name, it caps whichever side is shorter, in
            // both branches.
            int setLeftTextWidth = Math.round(availableWidth * SPLIT_RATIO);
            int maxWidth;
            if (isTitleLayoutLonger) {
                if (summaryWidth >= setLeftTextWidth) {
                    // summary最多占用一半宽度，剩余给左侧
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(setLeftTextWidth);
                        measureTextView(mSummaryView, setLeftTextWidth);
                    }
                    maxWidth = availableWidth - setLeftTextWidth;
                } else {
                    // summary不足一半，完整显示，剩余给左侧
                    maxWidth = availableWidth - summaryWidth;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);

                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureTextView(mSubtitleView, maxWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d(
                            "vlistitem_5.0.0.4",
                            "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + setLeftTextWidth + " maxWidth:" + maxWidth
                                    + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                // The summary is longer. A left block wider than half is cut to half and the
                // summary gets the remainder. Example: 600 available, left 350, summary 400 gives
                // left 300 and summary 300.
                if (leftTextWidth > setLeftTextWidth) {
                    //直接设置左侧为平分的一半
                    mTitleView.setMaxWidth(setLeftTextWidth);
                    measureTextView(mTitleView, setLeftTextWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(setLeftTextWidth);
                        measureTextView(mSubtitleView, setLeftTextWidth);
                    }
                    maxWidth = availableWidth - setLeftTextWidth;
                } else {
                    //左侧宽度小于平分的一半，设置左侧实际尺寸，剩余分配给右侧
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                    maxWidth = availableWidth - leftTextWidth;
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }

                if (LIST_DEBUG) {
                    DebugLog.d(
                            "vlistitem_5.0.0.4",
                            "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + setLeftTextWidth + " maxWidth:" + maxWidth
                                    + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        }
    }

    /**
     * 根据文本内容调整上下padding和最小高度
     */
    private void adjustHeight(int availableWidth, int leftTextWidth, int summaryWidth, int titleWidth) {
        // Padding starts at 0, so a single-line row whose text fits gets no added vertical
        // padding.
        int padding = 0;
        final int minHeight;
        // True only when there is no non-GONE icon and the widget type is 1 or 2. It selects the
        // shorter single-line minimum height below.
        final boolean useSingleLineHeight = !(mIconView != null && mIconView.getVisibility() != View.GONE)
                && (mWidgetType == 1 || mWidgetType == 2);

        // Title and subtitle are both visible: the multi-line minimum height applies. The padding
        // is MULTI_LINE_PADDING_12 when the texts do not fit side by side. Otherwise it depends on
        // whether the subtitle text contains a line break.
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE && mTitleView.getVisibility() == View.VISIBLE) {
            minHeight = MULTI_LINE_HEIGHT;
            if (leftTextWidth + summaryWidth >= availableWidth) {
                padding = MULTI_LINE_PADDING_12;
            } else if (mSubtitleView.getVisibility() == View.VISIBLE) {
                padding = mSubtitleView.getText().toString().contains("\n") ? MULTI_LINE_PADDING_12 : SINGLE_LINE_PADDING;
            }
        } else {
            // Applies when no subtitle is visible or the title is hidden. Pads always use
            // SINGLE_LINE_HEIGHT. Other devices use the taller SINGLE_LINE_WITH_ICON_HEIGHT_50
            // unless useSingleLineHeight holds and height adjusting is enabled.
            minHeight = sIsPad ? SINGLE_LINE_HEIGHT : (useSingleLineHeight && !mDisableHeightAdjust ? SINGLE_LINE_HEIGHT : SINGLE_LINE_WITH_ICON_HEIGHT_50);
            // Wrapping is found by comparing the width each text needs with the max width
            // allocationSpace just set. Example: a title needing 500 against a max of 390 counts
            // as multi-line, which selects the larger padding.
            final boolean hasMultiLine = titleWidth > mTitleView.getMaxWidth()
                    || (mSummaryView != null && summaryWidth > mSummaryView.getMaxWidth());
            if (LIST_DEBUG) {
                DebugLog.i("vlistitem_5.0.0.4", "titleWidth:" + titleWidth + " title max:" + mTitleView.getMaxWidth() + " summaryWidth:" + summaryWidth + " summary max:"
                        + (mSummaryView != null ? mSummaryView.getMaxWidth() : 0) + " hasMultiLine:" + hasMultiLine);
            }
            if (hasMultiLine) {
                padding = MULTI_LINE_PADDING_12;
            }
        }

        // Starts from the chosen minimum plus the base class's extra top and bottom padding. Each
        // visible child can then raise it to padding + child height + padding. Example: 56 + 0 +
        // 0, padding 12, title 40 tall gives 64, so 64 wins.
        int trueMinHeight = minHeight + mItemIncreasePaddingTop + mItemIncreasePaddingBottom;
        // Only top and bottom padding are replaced; start and end are kept.
        // disablePaddingTopAndBottom(true) skips this step, but the heights below still add the
        // computed padding.
        if (!mDisablePaddingTopAndBottom) {
            setPaddingRelative(getPaddingStart(), padding, getPaddingEnd(), padding);
        }

        // A title without a visible subtitle counts on its own. A title with a subtitle is handled
        // next as a stacked pair.
        if (mTitleView.getVisibility() != View.GONE && (mSubtitleView == null || mSubtitleView.getVisibility() == View.GONE)) {
            int realHeight = padding + mTitleView.getMeasuredHeight() + padding;
            if (trueMinHeight < realHeight) {
                trueMinHeight = realHeight;
            }
        }

        // Title and subtitle are stacked vertically, so their heights add. A lone subtitle counts
        // on its own.
        if (mSubtitleView != null && mSubtitleView.getVisibility() != View.GONE) {
            if (mTitleView.getVisibility() != View.GONE) {
                int realHeight = padding + mTitleView.getMeasuredHeight() + mSubtitleView.getMeasuredHeight() + padding;
                if (trueMinHeight < realHeight) {
                    trueMinHeight = realHeight;
                }
            } else {
                int realHeight = padding + mSubtitleView.getMeasuredHeight() + padding;
                if (trueMinHeight < realHeight) {
                    trueMinHeight = realHeight;
                }
            }
        }

        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            int realHeight = padding + mSummaryView.getMeasuredHeight() + padding;
            if (trueMinHeight < realHeight) {
                trueMinHeight = realHeight;
            }
        }
        if (mIconView != null && mIconView.getVisibility() != View.GONE) {
            int realHeight = padding + mIconView.getMeasuredHeight() + padding;
            if (trueMinHeight < realHeight) {
                trueMinHeight = realHeight;
            }
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            int realHeight = padding + mCustomWidget.getMeasuredHeight() + padding;
            if (trueMinHeight < realHeight) {
                trueMinHeight = realHeight;
            }
        }
        // onMeasure takes the final height from the suggested minimum height, so this call is what
        // actually sizes the row.
        if (!mDisableMinHeight) {
            setMinimumHeight(trueMinHeight);
        }
    }

    /**
     * calculate the normal available width (icon,title,summary,widget)
     *
     */
    private int calcAvailableWidth() {
        // Sums everything on the row that is not text, then subtracts it from the measured width
        // and the start and end padding. The result is the width shared between the left block and
        // the summary.
        int iconWidth = 0;
        int availableWidth = 0;
        int titleMarginStart = 0;
        int summaryMarginEnd = 0;
        int middleMargin = MIDDLE_MARGIN;
        // The icon's width, plus the start margin, counts only when it is VISIBLE. An INVISIBLE
        // icon still switches the title margin below to mMarginIconTitle12 but adds no width.
        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            iconWidth = mIconView.getMeasuredWidth() + mItemMarginStart;
        }

        if (mIconView != null && mIconView.getVisibility() != View.GONE) {
            titleMarginStart = mMarginIconTitle12;
        } else {
            titleMarginStart = mItemMarginStart;
        }

        int widgetWidth = getWidgetWidth();

        // With a visible summary, its end gap is the item end margin for widget type 1 and
        // SUMMARY_WIDGET_MARGIN_10 otherwise. Without a summary and with type 1, the middle margin
        // is replaced by the end margin.
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            if (mWidgetType == 1) {
                summaryMarginEnd = mItemMarginEnd;
            } else {
                summaryMarginEnd = SUMMARY_WIDGET_MARGIN_10;
            }
        } else if (mWidgetType == 1) {
            middleMargin = mItemMarginEnd;
        }
        // Example: icon 72 + start margin 24, title margin 12, widget 0, summary margin 24, middle
        // margin 24 make 156. A 1080-wide row with no padding then leaves 924 for text.
        availableWidth = iconWidth + titleMarginStart + widgetWidth + summaryMarginEnd + middleMargin;

        // 按列表项实际宽度减去其他占用，得到文本可用宽度
        availableWidth = getMeasuredWidth() - availableWidth - getPaddingStart() - getPaddingEnd();
        if (LIST_DEBUG) {
            DebugLog.d(
                    "vlistitem_5.0.0.4",
                    "iconWidth:" + iconWidth + " titleMarginStart:" + titleMarginStart + " widgetWidth:" + widgetWidth + " summaryMarginEnd:"
                            + summaryMarginEnd + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:"
                            + mTitleView.getText());
        }
        return availableWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calcAvailableWidth below reads getMeasuredWidth, so the super pass runs before anything
        // else here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureAllChildView(widthMeasureSpec, heightMeasureSpec);

        int titleAndBadgeWidth, badgeWidth, leftTextWidth;
        int titleWidth = 0;
        int subtitleWidth = 0;
        int summaryWidth = 0;

        // The badge width includes the 8dp gap that layoutBadgeView leaves between the title and
        // the badge.
        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            badgeWidth = mBadgeView.getMeasuredWidth() + DensityUtils.dpToPx(8);
        } else {
            badgeWidth = 0;
        }

        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            // Text widths come from measureTextWidth and are cut to int. These are the widths the
            // allocation below compares with the space it has.
            titleWidth = (int) measureTextWidth(mTitleView);
            titleAndBadgeWidth = titleWidth + badgeWidth;
        } else {
            titleAndBadgeWidth = 0;
        }

        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            subtitleWidth = (int) measureTextWidth(mSubtitleView);
        }

        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            summaryWidth = (int) measureTextWidth(mSummaryView);
        }

        // The left column is as wide as its wider line. Example: title 300 + badge 32 against
        // subtitle 280 gives 332.
        leftTextWidth = Math.max(titleAndBadgeWidth, subtitleWidth);
        if (LIST_DEBUG) {
            DebugLog.d("vlistitem_5.0.0.4", "badgeWidth:" + badgeWidth + " titleAndBadgeWidth:" + titleAndBadgeWidth + " subtitleWidth:" + subtitleWidth
                    + " summaryWidth:" + summaryWidth + " leftTextWidth:" + leftTextWidth + " text:" + mTitleView.getText());
        }

        // The order is required. allocationSpace sets the max widths and re-measures the text
        // views, and adjustHeight then reads those max widths and measured heights.
        int availableWidth = calcAvailableWidth();
        allocationSpace(availableWidth, leftTextWidth, summaryWidth);
        adjustHeight(availableWidth, leftTextWidth, summaryWidth, titleWidth);

        int finalHeightMeasureSpec = 0;
        // With height adjusting disabled, the fixed height captured in disableHeightAdjust is used
        // directly only when the current measured height differs from it. Otherwise the
        // minimum-height path below decides.
        if (mDisableHeightAdjust) {
            int currentHeight = getMeasuredHeight();

            if (currentHeight != mFixedItemHeight) {
                finalHeightMeasureSpec = mFixedItemHeight;
            }
            if (LIST_DEBUG) {
                DebugLog.i("vlistitem_5.0.0.4", "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + mDisableHeightAdjust + " fixItemHeight:"
                        + mFixedItemHeight + " currentHeight:" + currentHeight + " title:" + mTitleView.getText());
            }
        }
        // WRAP_CONTENT is not a valid measure spec mode, so getDefaultSize returns its size
        // argument. The height is therefore getSuggestedMinimumHeight: the minimum set in
        // adjustHeight, or the background's minimum if that is larger. The width follows
        // widthMeasureSpec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), finalHeightMeasureSpec == 0 ? getDefaultSize(
                getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT) : finalHeightMeasureSpec);
    }

    @Override
    protected void initView() {
        // mIsGlobalTheme is set first because addTitleView and addArrowView read it when choosing
        // their resources.
        mIsGlobalTheme = NightModeUtils.isGlobalTheme(mContext);
        addTitleView();
        addArrowView();
    }

    @Override
    protected void updateTitlePosition() {
        // When both the title and the subtitle are visible, the title drops its font padding and
        // gets a 2dp bottom padding, tightening the stacked pair. In any other case both are
        // reset, so a lone title keeps its default spacing.
        if (mTitleView != null && mSubtitleView != null) {
            boolean isSingleLineAndSummary = mTitleView != null && mSubtitleView != null && mTitleView.getVisibility() == View.VISIBLE
                    && mSubtitleView.getVisibility() == View.VISIBLE;
            if (isSingleLineAndSummary) {
                mTitleView.setIncludeFontPadding(false);
                mTitleView.setPadding(0, 0, 0, DensityUtils.dpToPx(2));
            } else {
                mTitleView.setIncludeFontPadding(true);
                mTitleView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void addIconView() {
        // Created once, hidden. If the row is already disabled, the new child is disabled as well
        // so it matches the row's state.
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mIconView, false);
            }
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mIconView, layoutParams);
        }
    }

    private void addTitleView() {
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mTitleView, false);
            }
            // Text size and colour resource depend on the sIsPad and sIsRom14 flags. The id
            // returned by NightModeUtils.getThemeResId is kept in mDefaultTitleResId.
            float titleSize = sIsPad ? 15.0f : 16.0f;
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            int resId = sIsPad ? R.color.torviria_vlistitem_content_title_color_rom14_0 : sIsRom14 ? R.color.torviria_vlistitem_content_title_color_rom14_0
                    : R.color.torviria_vlistitem_content_title_color_rom13_0;
            mDefaultTitleResId = NightModeUtils.getThemeResId(mContext, resId, mIsGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(ColorResUtils.getColor(mContext, mDefaultTitleResId));
            TextWeightUtils.setNormalTextWeight(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mTitleView, layoutParams);
        }
    }

    /**
     * 设置列表项标题的ellipsize属性
     * 
     * <p>
     * 1、支持设置 ellipsize 属性：在标题可用最大宽度不足以容纳文本显示时，设置不同的省略位置范围来优化排版，可选参数：TextUtils.TruncateAt.MIDDLE，
     * TruncateAt.START 或者 TruncateAt.END。
     * 
     * <p>
     * 2、由于设置了 ellipsize 时标题行单行超出，所以在内部强制单行最大行数maxLines为1，如果外部需调整标题最大行数，请在属性设置完成之后设置。
     * 
     * @param where
     *            在标题可用最大宽度不足以容纳文本显示时，设置不同的省略位置范围来优化排版
     */
    public void setTitleViewEllipsize(TextUtils.TruncateAt where) {
        if (mTitleView != null) {
            // maxLines is forced to 1 before the ellipsize mode is set. Nothing happens while the
            // title view does not exist.
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(where);
        }
    }

    @Override
    protected void addSubtitleView() {
        if (mSubtitleView == null) {
            mSubtitleView = new ClickableSpanTextView(mContext);
            mSubtitleView.setId(R.id.subtitle);
            mSubtitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mSubtitleView, false);
            }
            // Fixed 11sp size and light weight. The colour id returned by
            // NightModeUtils.getThemeResId is kept in mDefaultSubTitleResId.
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            mDefaultSubTitleResId = NightModeUtils.getThemeResId(mContext, R.color.torviria_vlistitem_subtitle_color_rom13_0, mIsGlobalTheme,
                    "vigour_text_color_secondary_light", "color", "vivo");
            mSubtitleView.setTextColor(ColorResUtils.getColor(mContext, mDefaultSubTitleResId));
            TextWeightUtils.setLightTextWeight(mSubtitleView);
            mSubtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mSubtitleView, layoutParams);
        }
    }

    @Override
    protected void addBadgeView() {
        if (mBadgeView == null) {
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(R.id.badge);
            mBadgeView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mBadgeView, false);
            }
            mBadgeView.setImageResource(R.drawable.torviria_vlistitem_badge_background_rom13_0);
            // Explicit 8dp by 8dp layout params. layoutBadgeView sizes the badge from these
            // params, not from its measured size.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dpToPx(8), DensityUtils.dpToPx(8));
            addView(mBadgeView, layoutParams);
        }
    }

    @Override
    protected void addSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mSummaryView, false);
            }
            // END gravity aligns the summary's wrapped lines against the widget side of the row.
            float summarySize = sIsPad ? 12.0f : 13.0f;
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, summarySize);
            int summaryColor = sIsPad ? R.color.torviria_vlistitem_summary_color_pad_rom13_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            int resId = NightModeUtils.getThemeResId(mContext, summaryColor, mIsGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(ColorResUtils.getColor(mContext, resId));
            TextWeightUtils.setLightTextWeight(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mSummaryView, layoutParams);
        }
    }

    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mArrowView, false);
            }

            int arrowId = sIsRom14 ? R.drawable.torviria_vlistitem_content_icon_arrow_right_normal_rom14_0
                    : R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;
            // The theme-resolved resource is used when mIsGlobalTheme is set or sIsRom14 is not.
            // Otherwise the rom14 drawable is tinted with the arrow colour using SRC_IN, which
            // keeps the drawable's shape and replaces its colour.
            boolean useInternalDrawable = mIsGlobalTheme || !sIsRom14;
            if (useInternalDrawable) {
                mDefaultArrowResId = NightModeUtils.getThemeResId(mContext, arrowId, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mDefaultArrowResId);
            } else {
                mDefaultArrowResId = arrowId;
                Drawable drawable = ColorResUtils.getDrawable(mContext, mDefaultArrowResId);
                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                drawable = ColorTintUtils.tintDrawable(drawable, ColorStateList.valueOf(ColorResUtils.getColor(mContext, mDefaultArrowColorTintResId)),
                        PorterDuff.Mode.SRC_IN);
                mArrowView.setImageDrawable(drawable);
            }
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mArrowView, layoutParams);
        }
    }

    /**
     * 使列表项能被点击，并显示类似高亮背景的效果
     */
    public void showListItemSelector() {
        // -1 selects the drawable's default press colour.
        showListItemSelector(-1);
    }

    /**
     * 使列表项能被点击，并显示类似高亮背景的效果
     * 
     * @param color
     *            点击时的背景色，-1使用默认颜色
     */
    public void showListItemSelector(int color) {
        // Each call builds a new selector drawable and sets it as the background, replacing any
        // earlier one.
        setClickable(true);
        if (color == -1) {
            mVListItemSelectorDrawable = new ClickSelectorDrawable(mContext);
        } else {
            mVListItemSelectorDrawable = new ClickSelectorDrawable(mContext, color);
        }
        setBackground(mVListItemSelectorDrawable);
    }

    /**
     * 使列表项能被点击，并显示卡片样式的高亮背景效果
     */
    public void showCardListItemSelector() {
        // Uses the default card click and card background colour resources from ListItemViews.
        showCardListItemSelector(ListItemViews.getCardClickBackgroundRes(), ListItemViews.getCardDefaultBackgroundRes());
    }

    /**
     * 使列表项能被点击，并显示卡片样式的高亮背景效果
     * 
     * @param clickColorResId
     *            点击时的颜色资源id
     * @param cardColorResId
     *            卡片背景色资源id
     */
    public void showCardListItemSelector(int clickColorResId, int cardColorResId) {
        showCardListItemSelector(clickColorResId, cardColorResId, true);
    }

    /**
     * 使列表项能被点击，并显示卡片样式的高亮背景效果
     * 
     * @param clickColorResId
     *            点击时的颜色资源id
     * @param cardColorResId
     *            卡片背景色资源id
     * @param animateOnStateChange
     *            按压时是否使用动画
     */
    public void showCardListItemSelector(int clickColorResId, int cardColorResId, boolean animateOnStateChange) {
        // The ids are stored so that onConfigurationChanged can resolve the colours again after a
        // UI mode change.
        mSelectorClickColorResId = clickColorResId;
        mSelectorCardColorResId = cardColorResId;
        int clickColor = ColorResUtils.getColor(mContext, mSelectorClickColorResId);
        int cardColor = ColorResUtils.getColor(mContext, mSelectorCardColorResId);
        // An existing selector is recoloured in place rather than replaced. clickable is turned on
        // only when a new drawable is created.
        if (mVListItemSelectorDrawable == null) {
            setClickable(true);
            mVListItemSelectorDrawable = new ClickSelectorDrawable(mContext, clickColor, cardColor);
        } else {
            mVListItemSelectorDrawable.setPressColor(ColorStateList.valueOf(clickColor));
            mVListItemSelectorDrawable.setBackgroundColor(cardColor);
        }
        mVListItemSelectorDrawable.setAnimateOnState(animateOnStateChange);
        setBackground(mVListItemSelectorDrawable);
    }

    /**
     * 禁用列表项高度自适应
     * 
     * @param disable
     *            true禁用高度自适应，false开启高度自适应
     */
    public void disableHeightAdjust(boolean disable) {
        // Captures the current measured height as the fixed height. Before the first measure pass
        // this is 0, and onMeasure then keeps using the adaptive height.
        mDisableHeightAdjust = disable;
        mFixedItemHeight = mDisableHeightAdjust ? getMeasuredHeight() : 0;
    }

    /**
     * 使用自定义的图标控件替换默认图标控件
     * 
     * @param mCustomImgView
     *            图标控件
     */
    public void setCustomIconView(ImageView mCustomImgView) {
        // addIconView ensures there is a view to remove first. The replacement keeps its own id
        // unless it has none, in which case it takes android.R.id.icon. It is shown at once and
        // given default layout params.
        addIconView();
        if (mIconView != null) {
            removeView(mIconView);
            mIconView = mCustomImgView;
            mIconView.setId(mIconView.getId() == View.NO_ID ? android.R.id.icon : mIconView.getId());
            mIconView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mIconView, layoutParams);
        }
    }

    /**
     * 禁用内部padding变化，比如实际内容超出item高度时，禁用自动适应增加paddingtop或者bottom
     */
    public void disablePaddingTopAndBottom(boolean disablePadding) {
        // Read in adjustHeight on every measure pass. No relayout is requested here, so the change
        // shows at the next measure.
        mDisablePaddingTopAndBottom = disablePadding;

    }

    /**
     * 禁用自动适应的最小高度
     * 
     * @param disable
     *            true时不再设置最小高度
     */
    public void disableMinHeight(boolean disable) {
        // Read in adjustHeight on every measure pass. The change takes effect at the next measure.
        mDisableMinHeight = disable;

    }

    /**
     * 布局左侧图标
     * 
     */
    private void layoutIconView() {
        // In right-to-left layouts the start padding and start margin are counted from the right
        // edge.
        if (!isLayoutRtl()) {
            int l = getPaddingStart() + mItemMarginStart;
            int r = l + mIconView.getMeasuredWidth();
            layoutChild(mIconView, l, r, getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingStart() - mItemMarginStart;
            int l = r - mIconView.getMeasuredWidth();
            layoutChild(mIconView, l, r, getMeasuredHeight());
        }
    }

    /**
     * 布局左侧主标题
     * 
     */
    private void layoutTitleView() {
        if (!isLayoutRtl()) {
            // The title starts mMarginIconTitle12 past the icon's end edge when the icon is not
            // GONE, so the icon must already be laid out.
            int l = (mIconView != null && mIconView.getVisibility() != View.GONE) ? (mIconView.getRight() + mMarginIconTitle12)
                    : (getPaddingStart() + mItemMarginStart);
            // The measured width here has already been limited by allocationSpace through
            // setMaxWidth and measureTextView.
            int r = l + mTitleView.getMeasuredWidth();
            layoutChild(mTitleView, l, r, getMeasuredHeight());
        } else {
            int r = (mIconView != null && mIconView.getVisibility() != View.GONE) ? (mIconView.getLeft() - mMarginIconTitle12)
                    : (getWidth() - getPaddingStart() - mItemMarginStart);
            int l = r - mTitleView.getMeasuredWidth();
            layoutChild(mTitleView, l, r, getMeasuredHeight());
        }
    }

    /**
     * 布局左侧副标题
     * 
     */
    private void layoutSubtitleView() {
        if (!isLayoutRtl()) {
            int l;
            int t;
            int r;
            int b;
            int endMargin = getPaddingEnd() + mItemMarginEnd;
            // With a title, title and subtitle are centred as one block inside the height left
            // after the extra top and bottom padding. Example: height 80, title 24, subtitle 16,
            // no extras gives a top of (80 - 40) / 2 = 20. The title spans 20..44 and the subtitle
            // starts at 44.
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                l = mTitleView.getLeft();
                int titleHeight = mTitleView.getMeasuredHeight();
                int subtitleHeight = mSubtitleView.getMeasuredHeight();
                t = (getMeasuredHeight() - titleHeight - subtitleHeight - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2 + mItemIncreasePaddingTop;
                b = t + mTitleView.getMeasuredHeight();
                // This overrides the vertical position that layoutTitleView gave the title, which
                // is why onLayout places the title before the subtitle.
                mTitleView.layout(l, t, mTitleView.getRight(), b);
                t = mTitleView.getBottom();
            } else {
                l = (mIconView != null && mIconView.getVisibility() != View.GONE) ? (mIconView
                        .getRight() + mMarginIconTitle12) : (getPaddingStart() + mItemMarginStart);
                int with = mSubtitleView.getMeasuredHeight();
                t = (getMeasuredHeight() - with - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2;
                t = t + mItemIncreasePaddingTop;
            }
            r = l + mSubtitleView.getMeasuredWidth();

            // Each end-side view placed earlier in onLayout pulls the right edge in so that
            // MIDDLE_MARGIN stays clear before it. The edge is finally clamped to the end padding
            // plus the end margin.
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE && r > mArrowView.getLeft() - MIDDLE_MARGIN) {
                r = mArrowView.getLeft() - MIDDLE_MARGIN;
            }

            if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE && r > mCustomWidget.getLeft() - MIDDLE_MARGIN) {
                r = mCustomWidget.getLeft() - MIDDLE_MARGIN;
            }

            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE && r > mSummaryView.getLeft() - MIDDLE_MARGIN) {
                r = mSummaryView.getLeft() - MIDDLE_MARGIN;
            }

            if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE && r > mSwitchView.getLeft() - MIDDLE_MARGIN) {
                r = mSwitchView.getLeft() - MIDDLE_MARGIN;
            }

            if (r > getWidth() - endMargin) {
                r = getWidth() - endMargin;
            }
            b = t + mSubtitleView.getMeasuredHeight();
            mSubtitleView.layout(l, t, r, b);
        } else {
            int l, r, t, b;
            int endMargin = getPaddingEnd() + mItemMarginEnd;
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                r = mTitleView.getRight();
                int titleHeight = mTitleView.getMeasuredHeight();
                int subtitleHeight = mSubtitleView.getMeasuredHeight();
                t = (getMeasuredHeight() - titleHeight - subtitleHeight - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2 + mItemIncreasePaddingTop;
                b = t + mTitleView.getMeasuredHeight();
                mTitleView.layout(mTitleView.getLeft(), t, r, b);
                t = mTitleView.getBottom();
            } else {
                // Right-to-left version: the subtitle's right edge is the title's right edge, or
                // the start side measured from the right.
                r = getWidth() - getPaddingStart();
                r = (mIconView != null && mIconView.getVisibility() != View.GONE) ? (mIconView
                        .getLeft() - mMarginIconTitle12) : (r - mItemMarginStart);
                int with = mSubtitleView.getMeasuredHeight();
                t = (getMeasuredHeight() - with - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2;
                t = t + mItemIncreasePaddingTop;
            }
            l = r - mSubtitleView.getMeasuredWidth();

            // Mirror of the clamps above: the left edge is pushed right past each visible end-side
            // view and past the end padding plus margin.
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE && l < mArrowView.getRight() + MIDDLE_MARGIN) {
                l = mArrowView.getRight() + MIDDLE_MARGIN;
            }

            if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE && l < mCustomWidget.getRight() + MIDDLE_MARGIN) {
                l = mCustomWidget.getRight() + MIDDLE_MARGIN;
            }

            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE && l < mSummaryView.getRight() + MIDDLE_MARGIN) {
                l = mSummaryView.getRight() + MIDDLE_MARGIN;
            }

            if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE && l < mSwitchView.getRight() + MIDDLE_MARGIN) {
                l = mSwitchView.getRight() + MIDDLE_MARGIN;
            }
            if (l < endMargin) {
                l = endMargin;
            }

            b = t + mSubtitleView.getMeasuredHeight();
            mSubtitleView.layout(l, t, r, b);
        }
    }

    /**
     * 布局左侧小红点
     * 
     */
    private void layoutBadgeView() {
        // The badge is centred vertically on the title, 8dp past the title's end edge, so it
        // depends on the title already being laid out. It is not placed when the title is GONE.
        if (!isLayoutRtl()) {
            ViewGroup.LayoutParams params = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                int l = mTitleView.getRight() + DensityUtils.dpToPx(8);
                // Example: title top 20, title height 24, badge 8 tall gives a badge top of 20 +
                // (24 - 8) / 2 = 28.
                int t = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - params.height) / 2;
                int r = l + params.width;
                int b = t + params.height;
                mBadgeView.layout(l, t, r, b);
            }
        } else {
            ViewGroup.LayoutParams params = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                int r = mTitleView.getLeft() - DensityUtils.dpToPx(8);
                int t = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - params.height) / 2;
                int l = r - params.width;
                int b = t + params.height;
                mBadgeView.layout(l, t, r, b);
            }
        }
    }

    /**
     * 布局右侧副文
     * 
     */
    private void layoutSummaryView() {
        if (!isLayoutRtl()) {
            // The summary ends SUMMARY_WIDGET_MARGIN_10 before the first visible view among arrow,
            // custom widget and switch, checked in that order. If none is visible, it ends at the
            // end padding plus the end margin.
            int r = getWidth() - getPaddingEnd();
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                r = mArrowView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                r = mCustomWidget.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
                r = mSwitchView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else {
                r = r - mItemMarginEnd;
            }
            int l = r - mSummaryView.getMeasuredWidth();
            layoutChild(mSummaryView, l, r, getMeasuredHeight());
        } else {
            // Right-to-left mirror: the summary starts just past the same views, or at the end
            // padding plus the end margin.
            int l = getPaddingEnd();
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                l = mArrowView.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                l = mCustomWidget.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
                l = mSwitchView.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                l = l + mItemMarginEnd;
            }
            int r = l + mSummaryView.getMeasuredWidth();

            layoutChild(mSummaryView, l, r, getMeasuredHeight());
        }
    }

    /**
     * 布局右侧箭头
     * 
     */
    private void layoutArrowView() {
        if (!isLayoutRtl()) {
            int r = getWidth() - getPaddingEnd() - mItemMarginEnd;
            int l = r - mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, l, r, getMeasuredHeight());
        } else {
            int l = getPaddingEnd() + mItemMarginEnd;
            int r = l + mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, l, r, getMeasuredHeight());
        }
    }

    /**
     * 布局右侧Switch
     */
    private void layoutSwitchView() {
        if (!isLayoutRtl()) {
            // The switch uses its own end margin, mSwitchMarginEnd, instead of mItemMarginEnd.
            int r = getWidth() - getPaddingEnd() - mSwitchMarginEnd;
            int l = r - mSwitchView.getMeasuredWidth();
            layoutChild(mSwitchView, l, r, getMeasuredHeight());
        } else {
            int l = getPaddingEnd() + mSwitchMarginEnd;
            int r = l + mSwitchView.getMeasuredWidth();
            layoutChild(mSwitchView, l, r, getMeasuredHeight());
        }
    }

    /**
     * 布局右侧自定义控件
     * 
     */
    private void layoutCustomWidget() {
        if (!isLayoutRtl()) {
            int r = getWidth() - getPaddingEnd() - mItemMarginEnd;
            int l = r - mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, l, r, getMeasuredHeight());
        } else {
            int l = getPaddingEnd() + mItemMarginEnd;
            int r = l + mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, l, r, getMeasuredHeight());
        }
    }

    /**
     * Centres the child in the height left after the extra top and bottom padding, then shifts it
     * down by the top extra. Example: parent 80, child 24, extras 8 and 0 give (80 - 24 - 8) / 2 +
     * 8 = 32.
     */
    private int layoutChild(View child, int l, int r, int parentHeight) {
        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();
        int t = (parentHeight - height - mItemIncreasePaddingTop - mItemIncreasePaddingBottom) / 2
                + mItemIncreasePaddingTop;
        // A custom widget with MATCH_PARENT height fills the space between the top and bottom
        // padding instead of being centred.
        if (child == mCustomWidget && child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            t = getPaddingTop();
            height = parentHeight - getPaddingTop() - getPaddingBottom();
        }
        child.layout(l, t, r, t + height);
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The order is required. Arrow, custom widget and switch are placed before the summary and
        // subtitle, which read their edges. The icon is placed before the title, and the title
        // before the subtitle and badge. initLineParams is called after every child has its final
        // position.
        if (mIconView != null && mIconView.getVisibility() != View.GONE) {
            layoutIconView();
        }
        if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
            layoutArrowView();
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            layoutCustomWidget();
        }
        if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
            layoutSwitchView();
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            layoutSummaryView();
        }
        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            layoutTitleView();
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() != View.GONE) {
            layoutSubtitleView();
        }
        if (mBadgeView != null && mBadgeView.getVisibility() != View.GONE) {
            layoutBadgeView();
        }

        initLineParams();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when mUIModeChanged is set after super.onConfigurationChanged and
        // mDisableUIModeChange is false. The flag is cleared first, so each mode change is handled
        // once.
        if (mUIModeChanged) {
            mUIModeChanged = false;
            if (!mDisableUIModeChange) {
                if (mVListItemSelectorDrawable != null) {
                    // Card colours are resolved again from the stored ids before updateColors, so
                    // they follow the new mode. The divider paint colour is reloaded only while
                    // the divider is shown.
                    if (mSelectorClickColorResId != 0 && mSelectorCardColorResId != 0) {
                        int clickColor = ColorResUtils.getColor(mContext, mSelectorClickColorResId);
                        int cardColor = ColorResUtils.getColor(mContext, mSelectorCardColorResId);
                        mVListItemSelectorDrawable.setPressColor(ColorStateList.valueOf(clickColor));
                        mVListItemSelectorDrawable.setBackgroundColor(cardColor);
                    }
                    mVListItemSelectorDrawable.updateColors(mContext);
                }
                if (mShowDividerLine) {
                    mPaint.setColor(ColorResUtils.getColor(mContext, mDividerLineColorResId));
                }
            }
        }
    }
}
