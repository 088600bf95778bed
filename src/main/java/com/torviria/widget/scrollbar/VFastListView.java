/*
 * ListView whose built-in vertical scrollbar is replaced by a FastScrollbar. The scrollbar is
 * created lazily by setFastScrollBarEnabled or setScrollBarEnabled, and the other setters do
 * nothing until one of those has run. Layout, scroll and overscroll callbacks keep the thumb in
 * step, and touch events reach the scrollbar before the list. A thumb drag comes back through
 * setFastScrollOffset, which turns a pixel offset into an adapter position and jumps there with
 * setSelection.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.annotation.NonNull;

public class VFastListView extends ListView {
    private FastScrollbar mFastScroll = null;
    /**
     * Range recorded at the last layout; getVerticalScrollRange compares it with the visible
     * extent.
     */
    private int mVerticalScrollRange = 0;
    public VFastListView(Context context) {
        super(context);
        init();
    }
    public VFastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * required api 21
     */
    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    /**
     * 是否开启快速滚动条
     * @param enabled
     */
    public void setFastScrollBarEnabled(boolean enabled){
        if (mFastScroll == null) {
            mFastScroll = createFastScroller(this);
        }
        mFastScroll.setFastScrollEnabled(enabled);
    }

    public void setScrollBarEnabled(boolean enabled){
        if (mFastScroll == null) {
            mFastScroll = createFastScroller(this);
        }
        mFastScroll.setEnabled(enabled);
    }

    /**
     * 是否展示大拇指的提示气泡
     * @param isEnable
     */
    public void setTextPopupViewEnabled(boolean isEnable){
        // Ignored until one of the enable methods has created the scrollbar.
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setTextPopupViewEnabled(isEnable);
    }

    /**
     * 设置scrollbar的padding
     * @param paddingRightLeft 左右padding
     * @param paddingBottomTop 上下padding
     */
    public void setScrollbarPadding(int paddingRightLeft, int paddingBottomTop){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setScrollbarPadding(paddingRightLeft,paddingBottomTop);
    }

    /**
     * 显示/隐藏fastscrollbar
     * @param isShow true 显示 false 隐藏
     */
    public void setScrollBarShow(boolean isShow){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setScrollBarShow(isShow);
    }

    /**
     * 显示/隐藏fastscrollbar
     * @param isShow true 显示 false 隐藏
     */
    public void setFastScrollBarShow(boolean isShow){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setFastScrollBarShow(isShow);
    }

    /**
     * 配置动效上下的delta
     * @param px
     */
    public void setPopupViewAnimationDelta(int px){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setPopupViewAnimationDelta(px);
    }

    @NonNull
    private FastScrollbar createFastScroller(@NonNull ListView listView) {
        return new FastScrollbarBuilder(listView)
                .setThumbInsets(0, 0, 0, 0)
                .applyDefaults()
                .build();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFastScroll != null) {
            mFastScroll.updateThumb();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The negated scrollY is sent: -40 becomes 40, 25 becomes -25, and scrollY 0 sends
        // nothing.
        if (getScrollY() != 0) {
            if (mFastScroll != null) {
                //越界滚动时同步滚动条偏移
                mFastScroll.onContentScrolled(-getScrollY());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scrollbar sees each event first. An event it consumes never reaches the list's own
        // scrolling or click handling.
        if (mFastScroll != null && mFastScroll.handleTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public int getVerticalScrollRange() {
        // If the recorded range exceeds the extent, the content can scroll and the live range is
        // returned. Otherwise the recorded value is returned; for example, recorded 800 with
        // extent 1000 returns 800.
        if(mVerticalScrollRange > computeVerticalScrollExtent()) {
            return computeVerticalScrollRange();
        } else {
            return mVerticalScrollRange;
        }
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public void setFastScrollOffset(int top, int bottom) {
        // Scales the thumb offset over the track to get a position. The offset minus the top
        // padding is multiplied by (count minus the visible span), then divided by (height minus
        // thumb length and both paddings). Example: 100 items with rows 0 to 9 visible give 91,
        // and height 1000 with a 100 thumb and no padding gives 900. An offset of 450 then gives
        // 45.5, which rounds to 46. mFastScroll is dereferenced without a check, so it must
        // already exist.
        bottom = bottom - mFastScroll.getTopPadding();
        int scrollHeight = mFastScroll.getThumbLength();
        int totalSize = getCount() - (getLastVisiblePosition() - getFirstVisiblePosition());
        int size = getHeight() - scrollHeight - mFastScroll.getTopPadding() - mFastScroll.getBottomPadding();
        float p = (bottom * 1.0f * totalSize / size) ;
        int position = Math.round(p);
        // An offset at or above the top padding line selects position 0.
        setSelection(bottom <= 0 ? 0 : position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recorded after each layout, before the thumb is redrawn, so range checks use the newest
        // layout.
        mVerticalScrollRange = computeVerticalScrollRange();
        if (mFastScroll != null) {
            mFastScroll.updateThumb();
        }
    }
}
