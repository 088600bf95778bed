/*
 * Computes top and bottom blur fractions for a ScrollView from its scroll position and the height
 * of its first child. Each fraction ramps from 0 to 1 over a 16dp threshold, is rounded to two
 * decimals and is passed to a BlurProgressListener. onScrolled delegates to updateBlur.
 */
package com.torviria.core.blur;

import android.view.View;
import android.widget.ScrollView;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;

/**
 * <pre>
 *     ScrollView 顶部与底部模糊策略
 * </pre>
 *
 */
public class ScrollViewScrollBlur implements ScrollBlurHandler<ScrollView> {
    private float mThreshold;
    private float mLastTopBlur = 1f;
    private float mLastBottomBlur = 0.0f;
    private float mTopBlur = 0.0f;
    private float mBottomBlur = 1.0f;

    public ScrollViewScrollBlur() {
        mThreshold = DensityUtils.dpToPx(16.0f);
    }

    @Override
    public void onScrolled(ScrollView scrollView, View topView, View bottomView, BlurProgressListener blurProgressListener) {
        updateBlur(scrollView, topView, bottomView, false, blurProgressListener);
    }


    public void updateBlur(ScrollView scrollView, View topView, View bottomView, boolean fromInit, BlurProgressListener blurProgressListener) {
        int scrollY = scrollView.getScrollY(); // 垂直滚动偏移量
        int viewHeight = scrollView.getHeight(); // ScrollView 的高度
        // Only the first child is read, so the ScrollView needs a child or this throws; childTop
        // holds that child's height.
        int childTop = scrollView.getChildAt(0).getHeight(); // ScrollView 子View 的高度

        // The bottom edge of the visible window in content coordinates.
        int bottomItemTop = scrollY + viewHeight; // 底部滑动坐标 = 顶部滑动坐标距离 + scrollView内容显示的元素可视区域高度
        // A negative scrollY skips the top update and leaves the previous value.
        if (topView != null && scrollY >= 0) {
            if (scrollY == 0) {
                mTopBlur = 0f;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "ScrollView 处于初始化位置，不做模糊处理");
                }
            } else if (Math.abs(scrollY) <= mThreshold) {
                // Example: scrollY 24 with a 48px threshold gives 0.5; beyond 48 the fraction is
                // capped at 1.
                mTopBlur = (float) (Math.round(Math.abs(scrollY) / mThreshold * 100.0) / 100.0);
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "此时 ScrollView 顶部滑动介于0-16dp，模糊百分比：" + mTopBlur);
                }
            } else {
                mTopBlur = 1;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "此时 ScrollView 顶部滑动超过16dp，顶部模糊百分比为：" + mTopBlur);
                }
            }

            mLastTopBlur = mTopBlur;
            if (blurProgressListener != null) {
                blurProgressListener.onTopBlurChanged(mTopBlur);
            }
        }

        if (bottomView != null) {
            // Zero only when scrolled exactly to the end; the absolute value is used, so content
            // ending 30px below the window with a 48px threshold gives 30 / 48 = 0.625, rounded to
            // 0.63.
            int distance = bottomItemTop - childTop; // 底部滑动坐标  - ScrollView 子View 的高度
            //处于底部
            if (distance == 0) {
                mBottomBlur = 0f;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "ScrollView 已滑动到最底部, 底部导航栏不做模糊处理：" + mBottomBlur);
                }
            } else if (Math.abs(distance) <= mThreshold) {
                mBottomBlur = (float) (Math.round(Math.abs(distance) / mThreshold * 100.0) / 100.0);
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "此时 ScrollView 底部与底部导航栏重合部分介于0-16dp，模糊百分比：" + mBottomBlur);
                }
            } else {
                mBottomBlur = 1;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VScrollViewScrollBlur", "此时 ScrollView 底部与底部导航栏重合部分大于16dp，完全模糊，模糊百分比：" + mBottomBlur);
                }
            }

            mLastBottomBlur = mBottomBlur;
            if (blurProgressListener != null) {
                blurProgressListener.onBottomBlurChanged(mBottomBlur);
            }
        }
    }
}
