/*
 * Renders a horizontally scrolling row of tabs for a ViewPager and draws a sliding indicator under
 * the selected one. The strip installs its own page listener on the pager. That listener records
 * the scroll position and offset, scrolls the row to keep the active tab centred, blends the
 * colour and scale of the two tabs being swiped between, and redraws the indicator, then forwards
 * each callback to an optional delegate. Tabs are built by notifyDataSetChanged, which must run
 * after setViewPager. Clicking a tab sets a flag that suppresses the per-frame blending until the
 * pager goes idle.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Internal listener installed on the pager; it updates this strip and forwards each event to
     * mDelegatePageListener.
     */
    private final PageChangeListener mPageListener = new PageChangeListener();
    public ViewPager.OnPageChangeListener mDelegatePageListener;
    private ViewPager mPager;
    private LinearLayout mTabsContainer;
    private int mTabCount;

    /**
     * Page index and swipe fraction (0 to 1 towards the next page) last reported by
     * onPageScrolled; onDraw reads both to place the indicator.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;

    private Paint mRectPaint;
    private Paint mRectBitmapPaint;

    private int mIndicatorColor = 0;

    private int mIndicatorHeight = 5;

    private int mIndicatorMarginBottom = 0;

    /**
     * Horizontal padding on both sides of each tab; onDraw subtracts it from the tab bounds so the
     * indicator spans the tab content rather than the whole tab.
     */
    private int mTabPadding = 40;

    /**
     * Unselected text size. Text tabs are laid out at mTabSelectedTextSize and shrunk by scale, so
     * this value only sets the unselected scale.
     */
    private int mTabTextSize = 50;

    private int mTabSelectedTextSize = 50;

    /**
     * Start is the unselected text colour and end the selected one, since getCurrentColor(0) and
     * getCurrentColor(1) return them.
     */
    private int mTabTextStartColor = 0;
    private int mTabTextEndColor = 0;
    /**
     * Last scroll applied by scrollToChild, so a repeated call with the same target skips
     * scrollTo.
     */
    private int mLastScrollX = 0;
    private int mIndicatorPadding = 0;

    /**
     * Distance from the strip's left edge at which scrollToChild places the target tab; stays zero
     * until onDraw computes it from the first tab's width.
     */
    private int mScrollOffset = 0;

    private Bitmap mIndicatorBitmap;

    /**
     * Set when a tab for a different page is clicked and cleared when the pager goes idle, so the
     * pager's animated scroll does not re-blend styles the click already applied.
     */
    private boolean mIsClickTab = false;
    private OnTabReselectedListener mTabReselectedListener;

    private LinearLayout.LayoutParams mDefaultTabLayoutParams;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the strip width when the tabs are narrower.
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and onDraw
        // paints the indicator.
        setFillViewport(true);
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);

        // Defaults: black indicator, white unselected text, black selected text.
        mIndicatorColor = getResources().getColor(android.R.color.black);
        mTabTextStartColor = getResources().getColor(android.R.color.white);
        mTabTextEndColor = getResources().getColor(android.R.color.black);

        mDefaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setIndicatorPadding(int indicatorPadding) {
        mIndicatorPadding = indicatorPadding;
    }

    public void setTabLayoutParams(LinearLayout.LayoutParams params) {
        mDefaultTabLayoutParams = params;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    /**
     * Only attaches the listener; no tabs exist until notifyDataSetChanged is called. Throws
     * IllegalStateException if the pager has no adapter. ViewPager.setOnPageChangeListener
     * replaces any listener previously set that way, so other code should listen through this
     * class's setOnPageChangeListener.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.setOnPageChangeListener(mPageListener);

    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mDelegatePageListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter. Tabs are icons when the adapter implements
     * IconTabProvider; otherwise they are text from getPageTitle, which must be non-null for each
     * page. Does nothing until a pager with an adapter is set.
     */
    public void notifyDataSetChanged() {

        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }

        mTabsContainer.removeAllViews();

        mTabCount = mPager.getAdapter().getCount();

        for (int i = 0; i < mTabCount; i++) {

            if (mPager.getAdapter() instanceof IconTabProvider) {
                addIconTab(i, ((IconTabProvider) mPager.getAdapter()).getPageIconResId(i));
            } else {
                addTextTab(i, mPager.getAdapter().getPageTitle(i).toString());
            }

        }

        updateTabStyles();

    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, true);
    }

    /**
     * With smoothScroll the pager's scroll callbacks restyle the tabs; without it the final styles
     * are applied here at once. This loop casts every child to TextView, so it expects text tabs.
     */
    public void setCurrentItem(int index, boolean smoothScroll) {
        if (mPager != null) {
            mPager.setCurrentItem(index, smoothScroll);
        }

        if (!smoothScroll) {
            for (int i = 0; i < mTabCount; i++) {

                TextView tab = (TextView) mTabsContainer.getChildAt(i);
                if (i == index) {
                    tab.setTextColor(getCurrentColor(1.0f));
                    setCurrentTextViewScale(1.0f, tab);
                } else {
                    tab.setTextColor(getCurrentColor(0.0f));
                    setCurrentTextViewScale(0.0f, tab);
                }
            }
        }
    }

    //重置指示器位置
    public void indicatorPosReset() {
        scrollTo(0, 0);
    }

    private void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    private void addIconTab(final int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }

    /**
     * Counts tabs whose left edge, in tab-row coordinates, lies within the strip's measured width,
     * ignoring the current scroll. Returns 0 before measurement. Example: width 1080 with tabs
     * starting at 0, 400, 800 and 1200 gives 3.
     */
    public int getCurrentVisibleItemsCount() {
        final int count = mTabsContainer.getChildCount();
        final int width = getMeasuredWidth();
        if (width == 0) {
            return 0;
        }
        int visibleItems = 0;
        for (int i = 0; i < count; i++) {
            View view = mTabsContainer.getChildAt(i);
            if (view.getLeft() <= width) {
                visibleItems++;
            }
        }
        return visibleItems;
    }

    /**
     * Inserts the tab at index position using the shared default layout params.
     */
    private void addTab(final int position, View tab) {
        tab.setFocusable(true);

        tab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicking the current page only reports a reselection. Clicking another page
                // reports onTabSelected, sets mIsClickTab, restyles every text tab to its final
                // state, then moves the pager with a smooth scroll.
                if (mPager.getCurrentItem() == position) {
                    if (mTabReselectedListener != null) {
                        mTabReselectedListener.onTabReselected(position);
                    }
                } else {
                    mIsClickTab = true;
                    if (mTabReselectedListener != null) {
                        mTabReselectedListener.onTabSelected(position);
                    }
                }

                for (int i = 0; i < mTabCount; i++) {

                    // Icon tabs have no text colour or scale to update.
                    if (!(mTabsContainer.getChildAt(i) instanceof TextView)) {
                        continue;
                    }
                    TextView tab = (TextView) mTabsContainer.getChildAt(i);
                    if (i == position) {
                        tab.setTextColor(getCurrentColor(1.0f));
                        setCurrentTextViewScale(1.0f, tab);
                    } else {
                        tab.setTextColor(getCurrentColor(0.0f));
                        setCurrentTextViewScale(0.0f, tab);
                    }
                }
                mPager.setCurrentItem(position);
            }
        });

        // Padding is applied when a tab is created and reapplied by setTabPaddingLeftRight.
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        mTabsContainer.addView(tab, position, mDefaultTabLayoutParams);
    }


    private void setTextViewBold(boolean bold, TextView textView) {
        textView.getPaint().setFakeBoldText(bold);
    }

    /**
     * Gives every text tab the selected text size, then uses scale to shrink the unselected ones
     * and colours each by whether it matches the pager's current item. Needs mPager to be set
     * whenever tabs exist.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {

            View v = mTabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabSelectedTextSize);
                if (i == mPager.getCurrentItem()) {
                    tab.setTextColor(getCurrentColor(1.0f));
                    setCurrentTextViewScale(1.0f, tab);
                } else {
                    tab.setTextColor(getCurrentColor(0.0f));
                    setCurrentTextViewScale(0.0f, tab);
                }

            }
        }

    }

    /**
     * Scrolls so the tab at position, plus offset pixels into it, sits mScrollOffset from the
     * strip's left edge. Example: mScrollOffset 440 and a tab left of 900 give scrollX 460. For
     * the first tab with zero offset the container's left padding is removed instead, so padding
     * 30 and a tab left of 30 scroll back to 0.
     */
    private void scrollToChild(int position, int offset) {

        if (mTabCount == 0) {
            return;
        }

        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;

        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }

        if (position == 0)
            newScrollX -= mTabsContainer.getPaddingLeft();

        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (isInEditMode() || mTabCount == 0) {
                return;
            }

            // Computed on the first draw where it is still zero, as half the strip width minus
            // half the first tab's width, which centres a tab of that width. Example: width 1080
            // and a first tab of 200 give 440.
            if (mScrollOffset == 0) {
                View currentTab = mTabsContainer.getChildAt(0);
                if (currentTab != null) {
                    mScrollOffset = (int) (getWidth() / 2f - currentTab.getWidth() / 2f);
                }
            }

            final int height = getHeight();


            mRectPaint.setColor(mIndicatorColor);

            // draw indicator line
            View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
            if (currentTab != null) {
                // The indicator covers the tab content width, widened by mIndicatorPadding on each
                // side.
                float lineLeft = currentTab.getLeft() + mTabPadding - mIndicatorPadding;
                float lineRight = currentTab.getRight() - mTabPadding + mIndicatorPadding;

                // While swiping, the right edge moves first and reaches the next tab's right edge
                // at offset 0.5; the left edge follows over the second half. Example: at 0.25 the
                // right edge is halfway there; at 0.75 the right edge is at the next tab and the
                // left edge is halfway.
                if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
                    View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
                    if (nextTab != null) {
                        final float nextTabRight = nextTab.getRight() - mTabPadding + mIndicatorPadding;
                        final float nextTabLeft = nextTab.getLeft() + mTabPadding - mIndicatorPadding;

                        float offset = mCurrentPositionOffset * 2f > 1.0f ? 1.0f : mCurrentPositionOffset * 2f;
                        lineRight = (offset * nextTabRight + (1f - offset) * lineRight);
                        if (lineRight >= nextTabRight) {
                            lineLeft = lineLeft + (nextTabLeft - lineLeft) * (mCurrentPositionOffset - 0.5f) * 2f;
                        }
                    }
                }

                // Vertical position and alpha follow the current tab's translationY and alpha, so
                // the indicator moves and fades with it; alpha applies only to the plain
                // rectangle.
                final float top = height - mIndicatorHeight - mIndicatorMarginBottom + currentTab.getTranslationY();
                final float bottom = height - mIndicatorMarginBottom + currentTab.getTranslationY();
                mRectPaint.setAlpha((int) (currentTab.getAlpha() * 255f));

                // A set bitmap is drawn as a nine-patch stretched into the indicator rectangle,
                // using the bitmap's own nine-patch chunk, in place of the filled rectangle.
                if (mIndicatorBitmap != null) {
                    mRectBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mRectBitmapPaint.setFilterBitmap(true);
                    mRectBitmapPaint.setDither(true);
                    Rect dst = new Rect((int) lineLeft, (int) top, (int) lineRight, (int) bottom);
                    NinePatch patch = new NinePatch(mIndicatorBitmap, mIndicatorBitmap.getNinePatchChunk(), null);
                    patch.draw(canvas, dst);
                } else {
                    canvas.drawRect(lineLeft, top, lineRight, bottom, mRectPaint);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Clamps the fraction to 0..1 and blends from the unselected to the selected text colour.
     */
    private int getCurrentColor(float currentPositionOffset) {
        currentPositionOffset = Math.min(1.0f, Math.max(0.0f, currentPositionOffset));
        return evaluate(currentPositionOffset, mTabTextStartColor, mTabTextEndColor);
    }

    /**
     * Scale runs linearly from mTabTextSize / mTabSelectedTextSize at fraction 0 to 1 at fraction
     * 1. Example: sizes 40 and 50 give 0.8 unselected and 0.9 at fraction 0.5. Bold turns on from
     * 0.5, so it switches halfway through a swipe.
     */
    private void setCurrentTextViewScale(float currentPositionOffset, TextView tab) {
        currentPositionOffset = Math.min(1.0f, Math.max(0.0f, currentPositionOffset));
        float scale = 1 - (1 - (float) mTabTextSize / mTabSelectedTextSize) * (1 - currentPositionOffset);
        tab.setScaleX(scale);
        tab.setScaleY(scale);
        if (currentPositionOffset >= 0.5) {
            setTextViewBold(true, tab);
        } else {
            setTextViewBold(false, tab);
        }
    }

    /**
     * Restyles existing tabs with the new colours; it casts each tab to TextView and reads the
     * pager's current item, so it expects text tabs and a set pager whenever tabs exist.
     */
    public void setTabTextStartEndColor(int startColor, int endColor) {
        mTabTextStartColor = startColor;
        mTabTextEndColor = endColor;
        if (mTabCount > 0) {
            for (int i = 0; i < mTabCount; i++) {

                TextView tab = (TextView) mTabsContainer.getChildAt(i);
                if (i == mPager.getCurrentItem()) {
                    tab.setTextColor(getCurrentColor(1.0f));
                    setCurrentTextViewScale(1.0f, tab);
                } else {
                    tab.setTextColor(getCurrentColor(0.0f));
                    setCurrentTextViewScale(0.0f, tab);
                }
            }
        }
        invalidate();
    }


    public void setIndicatorBitmap(Bitmap bitmap) {
        this.mIndicatorBitmap = bitmap;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Applied as the tab row's padding; scrollToChild accounts for the left value at the first
     * tab.
     */
    public void setTabsContainerMargin(int left, int right) {
        mTabsContainer.setPadding(left, 0, right, 0);
        requestLayout();
    }


    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setIndicatorMarginBottom(int indicatorMarginBottom) {
        this.mIndicatorMarginBottom = indicatorMarginBottom;
        invalidate();
    }

    public int getIndicatorHeight() {
        return mIndicatorHeight;
    }

    /**
     * Restyles tabs at once, while setSelectedTextSize below only stores its value until the next
     * restyle.
     */
    public void setTextSize(int textSizePx) {
        this.mTabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setSelectedTextSize(int textSizePx) {
        this.mTabSelectedTextSize = textSizePx;
    }

    public int getTextSize() {
        return mTabTextSize;
    }

    /**
     * Updates existing tabs; addTab applies the same padding to new ones.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.mTabPadding = paddingPx;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setPadding(mTabPadding, 0, mTabPadding, 0);
        }
        updateTabStyles();
    }


    public int getTabPaddingLeftRight() {
        return mTabPadding;
    }

    /**
     * Only the current position is saved and restored; the incoming state must be a
     * PagerSavedState produced by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        PagerSavedState savedState = (PagerSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mCurrentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PagerSavedState savedState = new PagerSavedState(superState);
        savedState.currentPosition = mCurrentPosition;
        return savedState;
    }

    /**
     * Parcels the current position after the superclass state; the read order in the Parcel
     * constructor must match writeToParcel.
     */
    static class PagerSavedState extends BaseSavedState {
        int currentPosition;

        public PagerSavedState(Parcelable superState) {
            super(superState);
        }

        private PagerSavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        /**
         * Required by Parcelable to recreate the state from a Parcel.
         */
        public static final Creator<PagerSavedState> CREATOR = new Creator<PagerSavedState>() {
            @Override
            public PagerSavedState createFromParcel(Parcel in) {
                return new PagerSavedState(in);
            }

            @Override
            public PagerSavedState[] newArray(int size) {
                return new PagerSavedState[size];
            }
        };
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // The scroll is posted to the view's message queue. Its offset is the swipe fraction
            // times the current tab's width, so the row tracks the finger. Example: fraction 0.5
            // on a 200-pixel tab targets 100 pixels further than the tab itself.
            if (mTabsContainer.getChildAt(position) != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // During a finger swipe the next tab blends towards the selected style by
            // positionOffset and the current tab away from it by the same amount.
            if (!mIsClickTab) {
                if (mTabsContainer.getChildCount() > position + 1 && mTabsContainer.getChildAt(position + 1) instanceof TextView) {
                    TextView tab = (TextView) mTabsContainer.getChildAt(position + 1);
                    tab.setTextColor(getCurrentColor(positionOffset));
                    setCurrentTextViewScale(positionOffset, tab);
                }
                if (mTabsContainer.getChildCount() > position && mTabsContainer.getChildAt(position) instanceof TextView) {
                    TextView tab = (TextView) mTabsContainer.getChildAt(position);
                    tab.setTextColor(getCurrentColor(1.0f - positionOffset));
                    setCurrentTextViewScale(1.0f - positionOffset, tab);
                }

            }
            invalidate();

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the row snaps to the current item. Unless a click already
            // styled the tabs, each text tab is then set to its final selected or unselected
            // style, and the click flag is cleared.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
                if (!mIsClickTab) {
                    for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
                        if (!(mTabsContainer.getChildAt(i) instanceof TextView)) {
                            continue;
                        }
                        TextView tab = (TextView) mTabsContainer.getChildAt(i);
                        if (i != mPager.getCurrentItem()) {
                            tab.setTextColor(getCurrentColor(0.0f));
                            setCurrentTextViewScale(0.0f, tab);
                        } else {
                            tab.setTextColor(getCurrentColor(1.0f));
                            setCurrentTextViewScale(1.0f, tab);
                        }

                    }
                }
                mIsClickTab = false;
            }

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

    }

    /**
     * Blends two ARGB colours channel by channel, truncating each step toward zero. Example:
     * fraction 0.5 from 0xFFFFFFFF to 0xFF000000 keeps alpha 255 and gives each colour channel 255
     * + (int)(-127.5) = 128, so 0xFF808080.
     */
    public int evaluate(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Adapters implementing this get image tabs from the returned drawable resource ID instead of
     * page titles.
     */
    public interface IconTabProvider {
        public int getPageIconResId(int position);
    }

    /**
     * onTabSelected fires when a tab other than the current page is clicked, and onTabReselected
     * when the current page's tab is clicked.
     */
    public interface OnTabReselectedListener {
        void onTabSelected(final int position);

        void onTabReselected(final int position);
    }

}
