/*
 * NestedScrollView with a lazily created FastScrollbar: the two enable methods create it, and the
 * other setters are ignored until then. The view records its scroll range after each layout and
 * whenever the scroll position returns to 0. getVerticalScrollRange reports either that recorded
 * range or the live one. Touch goes to the scrollbar first, and an IllegalArgumentException from
 * the framework's touch code is treated as a consumed event. A public onScrollChanged(float)
 * passes a content translation straight to the scrollbar.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class VFastNestedScrollView extends NestedScrollView {
    private FastScrollbar mFastScroll = null;
    //取出最大的滚动得范围
    private int mVerticalScrollRange = 0;

    public VFastNestedScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public VFastNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFastNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // The built-in vertical scrollbar is turned off so that only the fast scrollbar is drawn.
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    /**
     * 是否开启快速滚动条
     * @param enabled
     */
    public void setFastScrollBarEnabled(boolean enabled){
        // The first call to either enable method builds the scrollbar; later calls only change its
        // state.
        if (mFastScroll == null) {
            mFastScroll = createFastScroller();
        }
        mFastScroll.setFastScrollEnabled(enabled);
    }

    /**
     * 是否开启滚动条
     * @param enabled
     */
    public void setScrollBarEnabled(boolean enabled){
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
        // Recorded 3000 with extent 1200 returns the live range; recorded 1000 with extent 1200
        // returns 1000 unchanged.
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
            mFastScroll.updateThumb();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //取出最大的滚动得范围
        if (getScrollY() == 0) {
            // getVerticalScrollRange may return the field itself. So when the recorded range is
            // not larger than the extent, this assignment leaves the field as it was; otherwise
            // the field takes the live range.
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
        // A touch the scrollbar consumes never reaches the nested scrolling logic or its try
        // block.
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
        // The range is refreshed from the new layout before the thumb is redrawn, so resized
        // content is reflected in the thumb.
        mVerticalScrollRange = computeVerticalScrollRange();
        if (mFastScroll != null) {
            mFastScroll.updateThumb();
        }
    }

    /**
     * An overload taking a float, not a framework callback. It does nothing until the scrollbar
     * exists.
     */
    public void onScrollChanged(float translationY) {
        if(mFastScroll != null) {
            mFastScroll.onContentScrolled(translationY);
        }
    }
}
