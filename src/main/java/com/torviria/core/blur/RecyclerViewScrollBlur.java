/*
 * Converts a RecyclerView's scroll state into top and bottom blur fractions from 0 to 1, rounded
 * to two decimals, and reports them to a BlurProgressListener. The top fraction grows with the
 * vertical scroll offset over a 16dp threshold. The bottom fraction follows how far the last
 * adapter item's bottom edge reaches past the top of the bottom view, over the same threshold.
 * onScrolled delegates to updateBlur with fromInit false, and the fractions are kept in fields
 * between calls.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;

import java.util.Objects;

/**
 * <pre>
 *     RecyclerView 顶部与底部模糊策略
 * </pre>
 *
 */
public class RecyclerViewScrollBlur implements ScrollBlurHandler<RecyclerView> {
    private float mThreshold;
    private float mMaxBlur = 1f;
    private float mLastBlur = 0f;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private float mTopBlur = 0.0f;
    private float mBottomBlur = 1.0f;

    public RecyclerViewScrollBlur() {
        mThreshold = DensityUtils.dpToPx(16.0f);
    }

    @Override
    public void onScrolled(RecyclerView scrollView, View topView, View bottomView, BlurProgressListener blurProgressListener) {
        updateBlur(scrollView, topView, bottomView, false, blurProgressListener);
    }


    /**
     * Each side is computed only when its view is non-null; with a null listener the values are
     * still stored but not reported.
     */
    public void updateBlur(RecyclerView recyclerView, View topView, View bottomView, boolean fromInit, BlurProgressListener blurProgressListener) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (topView != null) {
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            if (DebugLog.debugEnabled) {
                DebugLog.info("VRecycleViewScrollBlur", "Scroll offset\uff1a" + scrollOffset);
            }
            if (scrollOffset <= mThreshold) {
                // Example: with a 48px threshold and an offset of 12px, 12 / 48 = 0.25, times 100
                // rounds to 25, giving 0.25; an unscrolled list gives 0.
                mTopBlur = (float) (Math.round(Math.abs(scrollOffset) / mThreshold * 100.0) / 100.0);
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VRecycleViewScrollBlur", "此时RecyclerView顶部滑动介于0-16dp，模糊百分比：" + mTopBlur);
                }
            } else {
                mTopBlur = mMaxBlur;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VRecycleViewScrollBlur", "此时RecyclerView顶部滑动超过16dp，顶部模糊百分比为：" + mTopBlur);
                }
            }
            mLastBlur = mBottomBlur;
            if (blurProgressListener != null) {
                blurProgressListener.onTopBlurChanged(mTopBlur);
            }
        }

        if (bottomView != null) {
            int itemCount = layoutManager.getItemCount();
            int bottomViewTop = bottomView.getTop();

            // distance = 最后一项底部 - bottomView 顶部
            View lastChild = layoutManager.findViewByPosition(itemCount - 1);
            // The last item is found only while it is laid out; otherwise the branch below sets
            // the fraction from view sizes instead of a distance.
            if (lastChild != null && bottomViewTop > 0) {
                int distance = (lastChild.getBottom() - (bottomViewTop));
                if (fromInit) {
                    // On initialisation the distance is pushed one threshold further, so a last
                    // item sitting exactly on the bottom view's top reports full blur instead of
                    // none; the float sum is narrowed back to int.
                    distance += mThreshold;
                }
                if (DebugLog.debugEnabled) {
                    DebugLog.debug("VRecycleViewScrollBlur", "distance " + distance + ", bottomPosition " + lastChild.getBottom());
                }
                if (distance >= 0 && distance <= mThreshold) {
                    // Example: last item bottom 1000px, bottom view top 980px and a 48px threshold
                    // give distance 20, and 20 / 48 ≈ 0.4167 rounds to 0.42. A negative distance
                    // means the content ends above the bottom view and yields 0; past the
                    // threshold it yields 1.
                    mBottomBlur = (float) (Math.round(Math.abs(distance) / mThreshold * 100.0) / 100.0);
                } else if (distance < 0) {
                    mBottomBlur = 0;
                } else {
                    mBottomBlur = 1;
                }

                mLastBlur = mBottomBlur;
                if (DebugLog.debugEnabled) {
                    DebugLog.info("VRecycleViewScrollBlur", "模糊百分比：" + mBottomBlur);
                }
                if (blurProgressListener != null) {
                    blurProgressListener.onBottomBlurChanged(mBottomBlur);
                }
            } else {
                DebugLog.info("lastChild is null or topPosition <= 0");
                // allHeight = 屏幕高度 + 底部 view 的测量高度
                int recyclerViewHeight = recyclerView.getHeight();
                float statusBarHeight = getScreenHeight(recyclerView.getContext());
                float heightUsed = bottomView.getMeasuredHeight();
                float allHeight = heightUsed + statusBarHeight;
                // Full blur is reported when the bottom view's measured height plus the value from
                // getScreenHeight reaches the RecyclerView's height.
                if (allHeight >= recyclerViewHeight) {
                    DebugLog.info("allHeight " + allHeight + ", recyclerViewHeight " + recyclerViewHeight);
                    mBottomBlur = 1f;
                    if (blurProgressListener != null) {
                        blurProgressListener.onBottomBlurChanged(mBottomBlur);
                    }
                } else {
                    // Otherwise full blur is reported only if the adapter has items; with an empty
                    // adapter the previous fraction is kept and nothing is reported, and
                    // requireNonNull throws when no adapter is set.
                    if (Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() > 0) {
                        mBottomBlur = 1f;
                        if (blurProgressListener != null) {
                            blurProgressListener.onBottomBlurChanged(mBottomBlur);
                        }
                    }
                }
            }
        }
    }


    /**
     * Fills the shared DisplayMetrics from the default display; if the height is still 0, 2400dp
     * in pixels is used and stays in the field for later calls.
     */
    private int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        if (mDisplayMetrics.heightPixels == 0) {
            mDisplayMetrics.heightPixels = dpToPx(2400);
        }
        return mDisplayMetrics.heightPixels;
    }

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
