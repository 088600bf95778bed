/*
 * A FrameLayout list row that can draw a bottom divider line, clip itself to rounded corners and
 * show a click-feedback background. Its top and bottom padding has two parts: the padding set
 * through setPadding or setPaddingRelative, and extra card padding from increasePaddingTop and
 * increasePaddingBottom. onMeasure reapplies their sum. Divider endpoints are recomputed in
 * initLineParams after each layout and whenever the divider mode changes, and onDraw draws the
 * line over the content. Night-mode configuration changes recolor the selector drawable and the
 * divider unless disableUIModeChange(true) was called.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ViewUtils;

import com.torviria.core.shape.ColorResUtils;
import com.vivo.hybrid.R;

/**
 * 列表卡片视图
 */
public class ListCardView extends FrameLayout {
    /**
     * Id of the view the half-width divider aligns to, read from the first ListCardView styleable
     * attribute; -1 when the attribute is absent.
     */
    protected int mTitleTextViewId;
    protected boolean mShowDividerLine;
    protected float mLineStartX;
    protected float mLineStartY;
    protected float mLineEndX;
    protected float mLineEndY;
    protected Paint mPaint;
    /**
     * Holds only the night bits of the configuration's uiMode, so other uiMode changes do not
     * trigger recoloring.
     */
    protected int mCurrentUIMode;
    protected boolean mDisableUIModeChange;
    /**
     * Stroke width rounded up to whole pixels, used to place the line inside the bottom edge.
     */
    protected int mDividerLineHeight;
    protected int mDividerLineColorResId;
    protected int mItemIncreasePaddingTop; // 卡片在列表中获得的最顶部的额外内边距
    protected int mItemIncreasePaddingBottom; // 卡片在列表中获得的最底部的额外内边距
    private boolean mHalfDividerLine;
    // 用户通过 setPadding 设置的上方内边距值
    private int mUserPaddingTop;
    // 用户通过 setPadding 设置的下方内边距值
    private int mUserPaddingBottom;
    /**
     * Color resource ids from the last showCardListItemSelector call. They are zero until then,
     * which tells onConfigurationChanged to refresh only the drawable's own colors.
     */
    private int mSelectorClickColorResId;
    private int mSelectorCardColorResId;
    private com.torviria.widget.vclickdrawable.ClickSelectorDrawable mVListItemSelectorDrawable;
    /**
     * One rectangle shared by all instances as scratch space for computeTitleTextHorizontalOffset.
     */
    private static final Rect sTmpRect = new Rect();

    public ListCardView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.ListCardView, defStyleAttr, defStyleRes);
        mTitleTextViewId = ta.getResourceId(0, -1);
        ta.recycle();
        mCurrentUIMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // Padding from the XML or style counts as user padding, before any card padding is added.
        mUserPaddingTop = getPaddingTop();
        mUserPaddingBottom = getPaddingBottom();
        mDividerLineColorResId = R.color.torviria_vlistitem_divider_color;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ColorResUtils.getColor(context, mDividerLineColorResId));
        mPaint.setStrokeWidth(
                ColorResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_divider_line_stroke_rom13_5));
        // Example: a stroke of 1.5 px gives a height of 2, so the line is drawn at y = height - 2.
        mDividerLineHeight = (int) Math.ceil(mPaint.getStrokeWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The combined padding is restored here because increasePaddingTop and
        // increasePaddingBottom defer applying it until the layout direction is resolved; the
        // comparison skips a redundant padding call when nothing differs.
        int paddingTop = mUserPaddingTop + mItemIncreasePaddingTop;
        int paddingBottom = mUserPaddingBottom + mItemIncreasePaddingBottom;
        if (getPaddingTop() != paddingTop || getPaddingBottom() != paddingBottom) {
            superSetPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Line positions depend on the final width, height and title position, so they are
        // recomputed after every layout.
        initLineParams();
    }

    protected void initLineParams() {
        // In right-to-left layout the half line runs from the left edge to the title's right side;
        // in left-to-right it runs from the title's left side to the right edge. A full line spans
        // the whole width, and without a title view the padding edge is used instead.
        if (ViewUtils.isLayoutRtl(this)) {
            mLineStartX = 0;
            if (mHalfDividerLine) {
                final View titleTextView = findViewById(mTitleTextViewId);
                if (titleTextView != null) {
                    mLineEndX = titleTextView.getRight() + computeTitleTextHorizontalOffset(titleTextView);
                } else {
                    mLineEndX = getWidth() - getPaddingRight();
                }
            } else {
                mLineEndX = getWidth();
            }
        } else {
            mLineEndX = getWidth();
            if (mHalfDividerLine) {
                final View titleTextView = findViewById(mTitleTextViewId);
                if (titleTextView != null) {
                    mLineStartX = titleTextView.getLeft() + computeTitleTextHorizontalOffset(titleTextView);
                } else {
                    mLineStartX = getPaddingLeft();
                }
            } else {
                mLineStartX = 0;
            }
        }
        mLineStartY = getHeight() - mDividerLineHeight;
        mLineEndY = mLineStartY;
    }

    /**
     * Converts a title position from its parent's coordinates into this view's by subtracting the
     * global left edges. Example: a parent at global x 120 and this view at 100 give an offset of
     * 20. The title's parent must be a ViewGroup, and when it is this view the offset is 0.
     */
    int computeTitleTextHorizontalOffset(View descriptionView) {
        ViewGroup vg = (ViewGroup) descriptionView.getParent();
        if (vg == this) return 0;
        vg.getGlobalVisibleRect(sTmpRect);
        int vgStartX = sTmpRect.left;
        getGlobalVisibleRect(sTmpRect);
        int thisStartX = sTmpRect.left;
        return vgStartX - thisStartX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowDividerLine) {
            try {
                // The vendor Canvas.setNightMode; a stock canvas has none and is drawn as it is.
                Canvas.class.getMethod("setNightMode", int.class).invoke(canvas, 0);
            } catch (ReflectiveOperationException e) {
                // no vendor night mode on this canvas
            }
            canvas.drawLine(mLineStartX, mLineStartY, mLineEndX, mLineEndY, mPaint);
        }
    }

    public void setCornerRadius(float radius, boolean leftTopFlag, boolean rightTopFlag, boolean leftBottomFlag, boolean rightBottomFlag) {
        // The corner flags are passed to RoundRectPathUtils.setRoundCorner in the order left-top,
        // right-top, right-bottom, left-bottom, together with the radius.
        com.torviria.core.shape.RoundRectPathUtils.setRoundCorner(this, 0f, 0f, radius, leftTopFlag, rightTopFlag, rightBottomFlag, leftBottomFlag);
    }

    public void showDividerLine(boolean show, boolean isHalf) {
        // Does nothing when neither value changes, avoiding a needless recompute and redraw on
        // each bind.
        if (show != mShowDividerLine || isHalf != mHalfDividerLine) {
            mShowDividerLine = show;
            mHalfDividerLine = isHalf;
            initLineParams();
            invalidate();
        }
    }

    /**
     * Takes a color resource id, not a color; the id is kept so a night-mode change can resolve it
     * again.
     */
    public void setDividerLineColor(int dividerLineColorResId) {
        if (mDividerLineColorResId != dividerLineColorResId) {
            mDividerLineColorResId = dividerLineColorResId;
            mPaint.setColor(ColorResUtils.getColor(getContext(), mDividerLineColorResId));
            invalidate();
        }
    }

    public void showCardListItemSelector() {
        showCardListItemSelector(com.torviria.widget.listitem.ListItemCardColors.getClickBackground(), com.torviria.widget.listitem.ListItemCardColors.getDefaultBackground());
    }

    public void showCardListItemSelector(int clickColorResId, int cardColorResId) {
        showCardListItemSelector(clickColorResId, cardColorResId, true);
    }

    public void showCardListItemSelector(int clickColorResId, int cardColorResId, boolean isStateAnim) {
        mSelectorClickColorResId = clickColorResId;
        mSelectorCardColorResId = cardColorResId;
        int pressColor = ColorResUtils.getColor(getContext(), mSelectorClickColorResId);
        int normalColor = ColorResUtils.getColor(getContext(), mSelectorCardColorResId);

        // The first call creates the drawable and makes the card clickable; later calls recolor
        // that same drawable instead of replacing it.
        if (mVListItemSelectorDrawable == null) {
            setClickable(true); // 确保卡片可点击
            mVListItemSelectorDrawable = new com.torviria.widget.vclickdrawable.ClickSelectorDrawable(getContext(), pressColor, normalColor);
        } else {
            mVListItemSelectorDrawable.setPressColor(ColorStateList.valueOf(pressColor));
            mVListItemSelectorDrawable.setBackgroundColor(normalColor);
        }
        mVListItemSelectorDrawable.setAnimateOnState(isStateAnim);
        setBackground(mVListItemSelectorDrawable);
    }

    public void showListItemSelector() {
        showListItemSelector(-1);
    }

    /**
     * Always builds a new drawable: -1 selects its default colors, and any other value is resolved
     * as the press color resource.
     */
    public void showListItemSelector(int clickColorResId) {
        setClickable(true);
        if (clickColorResId == -1) {
            mVListItemSelectorDrawable = new com.torviria.widget.vclickdrawable.ClickSelectorDrawable(getContext());
        } else {
            mVListItemSelectorDrawable = new com.torviria.widget.vclickdrawable.ClickSelectorDrawable(getContext(), getContext().getColor(clickColorResId));
        }
        setBackground(mVListItemSelectorDrawable);
    }

    public void disableUIModeChange(boolean disable) {
        mDisableUIModeChange = disable;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newUIMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // mCurrentUIMode is updated even while changes are disabled, so a later enable reacts only
        // to the next night-mode switch.
        if (mCurrentUIMode != newUIMode) {
            mCurrentUIMode = newUIMode;
            if (!mDisableUIModeChange) { // 不跟随系统夜间模式的处理
                if (mVListItemSelectorDrawable != null) {
                    // Colors are re-resolved from the stored resource ids only when both are set;
                    // updateColors runs in either case.
                    if (mSelectorClickColorResId != 0 && mSelectorCardColorResId != 0) {
                        int pressColor = ColorResUtils.getColor(getContext(), mSelectorClickColorResId);
                        int normalColor = ColorResUtils.getColor(getContext(), mSelectorCardColorResId);
                        mVListItemSelectorDrawable.setPressColor(ColorStateList.valueOf(pressColor));
                        mVListItemSelectorDrawable.setBackgroundColor(normalColor);
                    }
                    mVListItemSelectorDrawable.updateColors(getContext());
                }
                if (mShowDividerLine) {
                    mPaint.setColor(ColorResUtils.getColor(getContext(), mDividerLineColorResId));
                    invalidate();
                }
            }
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every public padding call records top and bottom as the user padding, so card padding
        // must go through superSetPadding to stay out of these fields.
        super.setPadding(left, top, right, bottom);
        mUserPaddingTop = top;
        mUserPaddingBottom = bottom;
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        mUserPaddingTop = top;
        mUserPaddingBottom = bottom;
    }

    /**
     * Bypasses the override above, so the combined padding is applied without being stored as user
     * padding.
     */
    private void superSetPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * 获取用户设置的顶部内边距，未经过卡片布局额外的内边距调整，即调用
     * {@link #increasePaddingTop(int)}之前原始设置的内边距。
     */
    public int getUserPaddingTop() {
        return mUserPaddingTop;
    }

    /**
     * 获取用户设置的底部内边距，未经过卡片布局额外的内边距调整，即调用
     * {@link #increasePaddingBottom(int)}之前原始设置的内边距。
     */
    public int getUserPaddingBottom() {
        return mUserPaddingBottom;
    }

    /**
     * 卡片布局相关
     *
     * @param paddingTop 额外增加的顶部内边距
     */
    public void increasePaddingTop(int paddingTop) {
        // Example: user top 8 with a new extra of 12 applies a top padding of 20, while
        // getUserPaddingTop stays 8; passing 12 again does nothing.
        if (mItemIncreasePaddingTop != paddingTop) {
            mItemIncreasePaddingTop = paddingTop;
            if (isLayoutDirectionResolved()) {
                superSetPadding(
                        getPaddingLeft(),
                        mUserPaddingTop + mItemIncreasePaddingTop,
                        getPaddingRight(),
                        mUserPaddingBottom + mItemIncreasePaddingBottom);
            }
        }
    }

    /**
     * 卡片布局相关
     *
     * @param paddingBottom 额外增加的底部内边距
     */
    public void increasePaddingBottom(int paddingBottom) {
        if (mItemIncreasePaddingBottom != paddingBottom) {
            mItemIncreasePaddingBottom = paddingBottom;
            // Before the layout direction is resolved the value is only stored, and onMeasure
            // applies it later.
            if (isLayoutDirectionResolved()) {
                superSetPadding(
                        getPaddingLeft(),
                        mUserPaddingTop + mItemIncreasePaddingTop,
                        getPaddingRight(),
                        mUserPaddingBottom + mItemIncreasePaddingBottom);
            }
        }
    }
}
