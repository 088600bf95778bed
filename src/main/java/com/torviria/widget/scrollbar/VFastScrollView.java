/*
 * ScrollView with a lazily built FastScrollbar: the two enable methods create it, and the other
 * setters are ignored until then. The view keeps a recorded scroll range, refreshed at each layout
 * and whenever scrollY returns to 0. onScrollChanged uses that range to tell content growth apart
 * from ordinary scrolling. Touches go to the scrollbar before the ScrollView, and an
 * IllegalArgumentException thrown in dispatch or handling is treated as consumed.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class VFastScrollView extends ScrollView {
    /**
     * Null until setFastScrollBarEnabled or setScrollBarEnabled runs; every use below checks for
     * null first.
     */
    private FastScrollbar mFastScroll = null;
    //取出最大的滚动得范围
    private int mVerticalScrollRange = 0;
    public VFastScrollView(Context context) {
        super(context);
        init();
    }

    public VFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** required api 21 */
    public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
            mFastScroll = createFastScroller();
        }
        mFastScroll.setFastScrollEnabled(enabled);
    }

    /**
     * 是否开启普通的滚动条
     * @param enabled
     */
    public void setScrollBarEnabled(boolean enabled) {
        if (mFastScroll == null) {
            mFastScroll = createFastScroller();
        }
        mFastScroll.setEnabled(enabled);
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
     * 是否展示大拇指的提示气泡
     * @param isEnable
     */
    public void setTextPopupViewEnabled(boolean isEnable){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setTextPopupViewEnabled(isEnable);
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
    private FastScrollbar createFastScroller() {
        return new FastScrollbarBuilder(this)
                .setThumbInsets(0,0,0,0)
                .applyDefaults()
                .build();
    }

    public int getVerticalScrollRange() {
        // Recorded 2000 with extent 900 returns the live range; recorded 700 with extent 900
        // returns 700.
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

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFastScroll != null) {
            //顶部越界或滚动范围变大时偏移滚动条，否则只更新 thumb
            if (getScrollY() < 0) {
                // A scrollY of -30 sends an offset of 30.
                mFastScroll.onContentScrolled(-getScrollY());
            } else if (getVerticalScrollRange() > mVerticalScrollRange) {
                // A recorded 2000 with a current 2300 sends -300. The field is not updated here,
                // so the offset is sent again on each scroll until a layout or computeScroll at
                // scrollY 0 refreshes the range.
                mFastScroll.onContentScrolled(mVerticalScrollRange - getVerticalScrollRange());
            } else {
                mFastScroll.updateThumb();
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //取出最大的滚动得范围
        if (getScrollY() == 0) {
            // Recording only at scrollY 0 ties the stored range to the top position, which
            // onScrollChanged then compares against.
            mVerticalScrollRange = getVerticalScrollRange();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        }catch (IllegalArgumentException e){
            //忽略事件分发中抛出的IllegalArgumentException，直接消费事件
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the scrollbar consumes skips the ScrollView and its exception handling
        // entirely.
        if (mFastScroll != null && mFastScroll.handleTouch(event)) {
            return true;
        }
        try {
            return super.onTouchEvent(event);
        }catch (IllegalArgumentException e){
            //忽略事件处理中抛出的IllegalArgumentException，直接消费事件
            return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The range is refreshed here, after layout and before the thumb update, so a content
        // resize sets a new baseline.
        mVerticalScrollRange = computeVerticalScrollRange();
        if (mFastScroll != null) {
            mFastScroll.updateThumb();
        }
    }
}
