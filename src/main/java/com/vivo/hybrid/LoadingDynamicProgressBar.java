/*
 * Draws a translucent rounded block that sweeps left to right across a progress bar, painted
 * beneath the normal progress drawing. A one-second, endlessly restarting animator maps its 0 to 1
 * fraction to the block's right edge. The left edge is computed in three phases, so the block
 * grows, holds at its maximum width, then shrinks, and each update triggers a redraw. The
 * animation starts when the view is attached or becomes visible, and stops on detach or when
 * hidden; stopping clears the block.
 */
package com.vivo.hybrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;

/**
 * 带动态加载块的进度条
 */
public class LoadingDynamicProgressBar extends ProgressBar {
    private Paint mPaint;
    /**
     * Starts fully transparent, but the constructor sets it to RECF_COLOR, whose alpha becomes
     * mMaxAlpha in init.
     */
    private int mColor = 0x00000000;
    private boolean mIsAnimation = false;
    private ValueAnimator mValueAnimator;
    private int mStartRight;
    private int mStartLeft;
    private int mRadius;
    private static final int RECF_COLOR = 0x0D000000;
    private static final long ANIMATION_TIME = 1000;
    private RectF mRectF = new RectF();

    private int mMaxAlpha;
    private Context mContext;
    private int mDrawMaxWidth;// 加载块的最大宽度
    private int mLeftMinWidth;// 左边块，最小的宽度
    private int mRightMinWidth;// 右边块，最小的宽度

    public LoadingDynamicProgressBar(Context context) {
        this(context, null);
    }

    public LoadingDynamicProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoadingDynamicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.mColor = RECF_COLOR;
        mDrawMaxWidth = context.getResources().getDimensionPixelSize(com.vivo.hybrid.platform.adapter.R.dimen.height37);
        mLeftMinWidth = mContext.getResources().getDimensionPixelSize(com.vivo.hybrid.platform.adapter.R.dimen.height3);
        mRightMinWidth = mContext.getResources().getDimensionPixelSize(com.vivo.hybrid.platform.adapter.R.dimen.height3);
        init();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Current progress in pixels: progress 50 of max 100 on a 400 px bar gives 200. The block
        // is drawn only once its right edge passes this point.
        int curRight = (int) ((float) getProgress() / getMax() * getWidth());
        // 加载块右端超过当前进度时才绘制
        if (mIsAnimation && mStartRight > curRight) {
            mPaint.setColor(mColor);
            mRectF.set(mStartLeft, 0, mStartRight, getHeight());
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }
        super.onDraw(canvas);
    }

    private void init() {
        mPaint = new Paint();
        // 设置样式为填充
        mPaint.setStyle(Paint.Style.FILL);
        this.mMaxAlpha = Color.alpha(this.mColor);
        mRadius = mContext.getResources().getDimensionPixelSize(com.vivo.hybrid.platform.adapter.R.dimen.height10);
    }

    private void startViewAnim() {
        // These slopes make the block width reach mDrawMaxWidth exactly at fraction 0.5 and fall
        // back to mRightMinWidth at 1.0. If the dimensions resolve to 37 and 3 px, the left range
        // is 68, so at fraction 0.25 the width is 3 + 17 = 20.
        int tvLeftWidthRange = (int) ((mDrawMaxWidth - mLeftMinWidth) / 0.5f);
        int tvRightWidthRange = (int) ((mDrawMaxWidth - mRightMinWidth) / (1 - 0.6f));
        // The animator and its listeners are created once and reused across start and stop cycles.
        // As a result, the listener keeps the ranges computed on the first call.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 1);
            mValueAnimator.setDuration(ANIMATION_TIME);
            mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mValueAnimator.setRepeatCount(Animation.INFINITE);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mColor = Color.argb(mMaxAlpha, Color.red(mColor),Color.green(mColor), Color.blue(mColor));
                    float fraction = (float) animation.getAnimatedValue();
                    mStartRight = (int) (getWidth() * fraction);
                    // Phase one draws nothing until the right edge reaches the minimum width;
                    // after that the width grows linearly from that minimum.
                    if (fraction < 0.5f) {
                        if (mStartRight < mLeftMinWidth) {
                            mStartLeft = mStartRight = 0;
                        } else {
                            int leftStart = (int) (tvLeftWidthRange * fraction);
                            int tempLeft = mStartRight - leftStart - mLeftMinWidth;
                            // The left edge is clamped at zero so the block never starts left of
                            // the view.
                            mStartLeft = tempLeft > 0 ? tempLeft : 0;
                        }
                    } else if (fraction < 0.6f) {
                        int diff = mDrawMaxWidth;
                        int tempLeft = mStartRight - diff;
                        mStartLeft = tempLeft > 0 ? tempLeft : 0;
                    } else {
                        int diff = (int) (tvRightWidthRange * (fraction - 0.6f));
                        diff = mDrawMaxWidth - diff;
                        int tempLeft = mStartRight - diff;
                        mStartLeft = tempLeft > 0 ? tempLeft : 0;

                    }
                    invalidate();
                }
            });
            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    mStartLeft = 0;
                    mStartRight = 0;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mStartLeft = 0;
                    mStartRight = 0;
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mStartLeft = 0;
                    mStartRight = 0;
                }
            });
        }
        // Starting is skipped if the animator is already running, so repeated attach or visibility
        // calls don't restart the sweep.
        if (!mValueAnimator.isRunning()) {
            mIsAnimation = true;
            mValueAnimator.start();

        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            startAnim();
        }else {
            stopAnim();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    public void startAnim() {
        startViewAnim();
    }

    public void stopAnim() {
        // The flag and edges are cleared even when the animator isn't running, so onDraw stops
        // drawing the block. The redraw below happens only when a running animation is cancelled.
        mIsAnimation = false;
        mStartLeft = 0;
        mStartRight = 0;
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            clearAnimation();
            mValueAnimator.cancel();
            // 重绘以清除加载块
            invalidate();
        }
    }
}
