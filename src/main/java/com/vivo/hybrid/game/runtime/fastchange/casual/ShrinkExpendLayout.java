/*
 * Implements a floating panel that switches between a small shrunk pill and a taller expanded
 * panel with a speed-up row and a back row. The mExpendState field moves SHRINK to ANIM to EXPEND
 * and back; a 300 ms ValueAnimator drives mRate from 0 to 1 or from 1 to 0. Each animation frame
 * resizes the view through its FrameLayout params, and onDraw paints the rounded background from
 * the same mRate. onTouchEvent drags the panel vertically inside screen bounds, treats short
 * finger travel as a tap, and passes taps to expand or to the OnItemClickListener. Each expansion
 * or finger-up while expanded re-arms a 3 s main-thread timer whose callback() collapses the panel
 * again; execCollapse and detaching cancel that timer.
 */
package com.vivo.hybrid.game.runtime.fastchange.casual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;

import java.util.HashMap;

public class ShrinkExpendLayout extends RelativeLayout implements CallbackRunnable.Callback {

    private static final int STATE_SHRINK = 0;
    /**
     * While in this state, touches go to the superclass and both expand and collapse return early.
     */
    private static final int STATE_ANIM = 1;
    private static final int STATE_EXPEND = 2;

    private static final int SHRINK_ALPHA = 0xB2; // 70%不透明度
    private static final int EXPEND_ALPHA = 0xFF;
    private static final int ANIM_DURATION = 300;
    private static final int COLLAPSE_DELAY_TIME = 3000;

    /**
     * Shrunk and expanded sizes come only from XML attributes; when built without attrs, all six
     * stay 0.
     */
    private int mShrinkWidth;
    private int mShrinkHeight;
    private int mShrinkRadius;
    private int mExpendWidth;
    private int mExpendHeight;
    private int mExpendRadius;
    private Paint mBackPaint;

    private int mScreenHeight;
    /**
     * Interpolation fraction from 0 (shrunk) to 1 (expanded), written by the animators and read by
     * drawWithRate.
     */
    private float mRate = 0.0f;

    private ImageView mIvMain;
    private LinearLayout mLayoutSpeedup, mLayoutBack;

    private boolean mExpendDown = true;
    private int mExpendState = STATE_SHRINK;

    /**
     * Raw screen Y at finger-down, used to tell a tap from a drag.
     */
    int mDownY;
    /**
     * Raw Y of the last applied move; it is updated only when a move actually repositions the
     * view.
     */
    int mLastY;
    /**
     * Zero, so any non-zero vertical movement counts as a drag step.
     */
    int MIN_MOVE_Y = 0;
    /**
     * A finger-up within 5 px of the finger-down point counts as a click.
     */
    int MIN_CLICK_Y = 5;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Read once at construction. It halves the expanded height, decides what the upper half of
     * the panel triggers and whether the speed-up row shows.
     */
    private boolean mSupportSpeedUp = GameSpeedUp.getInstance().isSupported();
    /**
     * Static, so only one pending auto-collapse exists across all instances, and each new post
     * replaces the previous one.
     */
    private static Runnable mRunnable;

    // 用于耳朵屏时，是否展示在耳朵区
    private int mEarWidth; // 耳朵区大小
    private boolean isSupporEar;

    public ShrinkExpendLayout(Context context) {
        this(context, null);
    }

    public ShrinkExpendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkExpendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShrinkExpendLayout(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Screen height is captured once here and bounds all drag and snap calculations.
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setColor(Color.WHITE);
        mBackPaint.setAlpha(SHRINK_ALPHA);
        mBackPaint.setAntiAlias(true);
        // A ViewGroup skips onDraw by default; without this call the rounded background would
        // never be painted.
        setWillNotDraw(false);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.ShrinkExpendLayout);
            if (ta != null) {
                mShrinkWidth = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_shrinkWidth, 0);
                mShrinkHeight = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_shrinkHeight, 0);
                mShrinkRadius = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_shrinkRadius, 0);
                mExpendWidth = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_expendWidth, 0);
                mExpendHeight = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_expendHeight, 0);
                // Without speed-up only the back row remains, so the expanded height is halved;
                // for example, 240 px becomes 120.
                mExpendHeight = mSupportSpeedUp ? mExpendHeight : mExpendHeight / 2; // 不支持加速时高度减半
                mExpendRadius = ta.getDimensionPixelSize(R.styleable.ShrinkExpendLayout_expendRadius, 0);
                ta.recycle();
            }
        }
    }

    /**
     * 业务方手动主动收起浮窗
     */
    public void execCollapse() {
        // Cancels any pending timer first so that it cannot fire again after a manual collapse;
        // collapseView itself returns early unless the panel is expanded.
        MainThread.removeCallbacks(mRunnable);
        collapseView();
    }

    public void setIsSupporEar(boolean supporEar) {
        isSupporEar = supporEar;
        if (isSupporEar) {
            mEarWidth = GameScreenUtils.getEarUpWidth(this.getContext());
        }
    }

    /**
     * Animates mRate from 1 to 0. The rows fade out over the first half, the main icon fades in,
     * and the state becomes SHRINK when the animation ends.
     */
    private void collapseView() {
        if (mExpendState != STATE_EXPEND) { //如果不在展开状态就不做
            return;
        }
        mExpendState = STATE_ANIM;
        ValueAnimator animator =
                ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRate = (Float) animation.getAnimatedValue();
                float width = mShrinkWidth + (mExpendWidth - mShrinkWidth) * mRate;
                float height = mShrinkHeight + (mExpendHeight - mShrinkHeight) * mRate;
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
                    // Moves the top margin by half the height change so the panel shrinks around
                    // its vertical center; for example, going from 300 to 280 px adds 10 px to the
                    // top margin.
                    params.topMargin += (params.height - (int) height) / 2;
                    params.width = (int) width;
                    params.height = (int) height;
                    setLayoutParams(params);
                }
                // Makes the rows fade twice as fast: at mRate 0.75 alpha is 0.5, and at 0.5 or
                // below it is clamped to 0.
                float iconAlpha = 1 - (1 - mRate) * 2;
                if (iconAlpha < 0) {
                    iconAlpha = 0;
                }
                mLayoutSpeedup.setAlpha(iconAlpha);
                mLayoutBack.setAlpha(iconAlpha);
                mIvMain.setAlpha(1 - mRate);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mIvMain.setVisibility(VISIBLE);
                mLayoutSpeedup.setVisibility(GONE);
                mLayoutBack.setVisibility(GONE);
                mExpendState = STATE_SHRINK;
                // The background stays fully opaque during the collapse and returns to 70% only at
                // the end.
                mBackPaint.setAlpha(SHRINK_ALPHA);
            }
        });
        animator.setDuration(ANIM_DURATION);
        animator.start();
        // These starting values apply before the first animation frame: rows at full alpha and the
        // main icon transparent, ready to cross-fade.
        mIvMain.setVisibility(VISIBLE);
        mLayoutSpeedup.setVisibility(mSupportSpeedUp ? VISIBLE : GONE);
        mLayoutBack.setVisibility(VISIBLE);
        mLayoutSpeedup.setAlpha(1);
        mLayoutBack.setAlpha(1);
        mIvMain.setAlpha(0);
    }

    public interface OnItemClickListener {
        /**
         * 点击加速游戏
         */
        void onSeepUp();

        /**
         * 点击返回游戏
         */
        void onBackClick();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvMain = ((ImageView) findViewById(R.id.iv_casual_main));
        mLayoutSpeedup = ((LinearLayout) findViewById(R.id.ll_casual_speed_up));
        // The animators use these three children, so the view must be inflated from a layout that
        // contains these ids.
        mLayoutBack = ((LinearLayout) findViewById(R.id.ll_casual_back));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the shared pending collapse so that callback() never runs on a detached view.
        MainThread.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Builds the background shape from mRate rather than from the view bounds, so it tracks the
     * animation. The left edge is straight and square-cornered, and only the two right corners are
     * rounded with the interpolated radius. Each arcTo takes a 2r x 2r oval box; the first starts
     * at 270 degrees (the top) and sweeps 90 degrees to the right side.
     */
    public void drawWithRate(Canvas canvas) {
        float width = mShrinkWidth + (mExpendWidth - mShrinkWidth) * mRate;
        float height = mShrinkHeight + (mExpendHeight - mShrinkHeight) * mRate;
        float radius = mShrinkRadius + (mExpendRadius - mShrinkRadius) * mRate;

        Path path = new Path();
        // 初始化绘制的点。相当于毛笔放在起始位置可以想像成用笔封闭曲线的起始位置。
        path.moveTo(0, 0);
        //画第一条直线，相当于第一条边：由于需要画圆角，这条线会在终点前一部分结束
        path.lineTo(width - radius, 0);
        //右上角圆弧,目标位置前部移动两个圆角距离
        path.arcTo(width - radius * 2, 0, width, radius * 2, 270, 90, false);
        //画矩形右侧直线
        path.lineTo(width, height - radius);
        //右下角圆弧
        path.arcTo(width - radius * 2, height - radius * 2, width, height, 0, 90, false);
        //画矩形底边
        path.lineTo(0, height);
        //封闭多边形：这条直线会自动链接起始位置与最后一个点,相当于毛笔在结束的时候没有移开画布，一直在连续画线
        //画矩形左侧直线
        path.close();

        canvas.drawPath(path, mBackPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawWithRate(canvas);
        canvas.restore();
        // The background is painted before the children, so the icon and rows appear on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mExpendState == STATE_ANIM) {
            return super.onTouchEvent(event);
        }

        int rawY;
        // DOWN records the start point, MOVE drags, UP handles click, ear snap and timer re-arm,
        // and CANCEL only re-arms the timer; every path except an out-of-band move returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                rawY = (int) event.getRawY();

                int allowTopMargin;
                int allowBottomMargin;

                int allowDisplayHeight;
                // The allowed band depends on the state: twice the shrunk height when shrunk; when
                // expanded, the expanded height for a downward move and the shrunk height for an
                // upward move.
                if (mExpendState == STATE_SHRINK) {
                    allowDisplayHeight = 2 * mShrinkHeight;
                } else { // STATE_EXPEND
                    int moveSpacing = rawY - mLastY;
                    if (moveSpacing > 0) {
                        // 如果是往下滑
                        allowDisplayHeight = mExpendHeight;
                    } else {
                        // 如果是往上滑
                        allowDisplayHeight = mShrinkHeight;
                    }
                }
                allowTopMargin = allowDisplayHeight;
                allowBottomMargin = allowDisplayHeight;

                // A finger outside the band ignores the move and returns false; for example, with
                // a 2400 px screen and a band of 180, raw Y must lie strictly between 180 and
                // 2220.
                if (rawY <= allowTopMargin || rawY >= mScreenHeight - allowBottomMargin) {
                    return false;
                }

                int dy = rawY - mLastY;
                if (Math.abs(dy) > MIN_MOVE_Y) {
                    // The new top is clamped to the range from allowTopMargin to the screen height
                    // minus allowBottomMargin, then written as the top margin with the other
                    // margins set to 0.
                    int top = getTop() + dy;
                    int allowTopY = allowTopMargin;
                    if (top < allowTopY) {
                        top = allowTopY;
                    }

                    if (top > mScreenHeight - allowBottomMargin) {
                        top = mScreenHeight - allowBottomMargin;
                    }
                    setLayoutParams(createLayoutParams(0, top, 0, 0));
                    if (mExpendState == STATE_EXPEND) {
                        // Dragging cancels auto-collapse; the timer is armed again on finger-up.
                        MainThread.removeCallbacks(mRunnable);
                    }
                    mLastY = rawY;
                }
                break;
            case MotionEvent.ACTION_UP:
                rawY = (int) event.getRawY();
                // Raw screen Y is passed on, so handleClick compares it against getTop().
                if (Math.abs(rawY - mDownY) <= MIN_CLICK_Y) { // 如果是点击事件
                    handleClick(rawY);
                }

                if (isSupporEar) {
                    // 向耳朵区对齐
                    float shrinkIconY = this.getY() + mShrinkHeight;
                    if (mScreenHeight / 2f - mEarWidth / 2f < shrinkIconY
                            && shrinkIconY < mScreenHeight / 2f + mEarWidth / 2f) {
                        setLayoutParams(createLayoutParams(0, mShrinkHeight * 2, 0, 0));
                    }
                }

                // A tap that just started an expansion leaves the state at ANIM, so only an
                // already expanded panel re-arms its timer here.
                if (mExpendState == STATE_EXPEND) {
                    handleCollapse();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mExpendState == STATE_EXPEND) {
                    handleCollapse();
                }
                break;
        }
        return true;
    }

    /**
     * A tap on the shrunk panel expands it. On the expanded panel, the upper half (raw Y below the
     * top plus half the expanded height, for example 500 + 120 = 620) triggers speed-up, or back
     * when speed-up is unsupported, and the lower half triggers back.
     */
    private void handleClick(int eventY) {
        if (mExpendState == STATE_SHRINK) {
            handleClickExpend();
        } else if (mExpendState == STATE_EXPEND) {
            if (eventY < getTop() + (mExpendHeight / 2)) {
                if (mOnItemClickListener != null) {
                    if (mSupportSpeedUp) {
                        mOnItemClickListener.onSeepUp();
                    } else {
                        mOnItemClickListener.onBackClick();
                    }
                }
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onBackClick();
                }
            }
        }
    }

    /**
     * Animates mRate from 0 to 1. The background turns opaque at once, the main icon is hidden,
     * and the rows fade in.
     */
    private void handleClickExpend() {
        if (mExpendState != STATE_SHRINK) {
            return;
        }
        mExpendDown = getTop() + mExpendHeight < mScreenHeight;
        mExpendState = STATE_ANIM;
        ValueAnimator animator =
                ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRate = (Float) animation.getAnimatedValue();
                float width = mShrinkWidth + (mExpendWidth - mShrinkWidth) * mRate;
                float height = mShrinkHeight + (mExpendHeight - mShrinkHeight) * mRate;
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
                    params.topMargin += (params.height - (int) height) / 2;
                    params.width = (int) width;
                    params.height = (int) height;
                    setLayoutParams(params);
                }
                mLayoutSpeedup.setAlpha(mRate);
                mLayoutBack.setAlpha(mRate);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayoutSpeedup.setVisibility(mSupportSpeedUp ? VISIBLE : GONE);
                mLayoutBack.setVisibility(VISIBLE);
                mExpendState = STATE_EXPEND;
            }
        });
        animator.setDuration(ANIM_DURATION);
        animator.start();
        mIvMain.setVisibility(GONE);
        mBackPaint.setAlpha(EXPEND_ALPHA);
        mLayoutSpeedup.setVisibility(mSupportSpeedUp ? VISIBLE : GONE);
        mLayoutBack.setVisibility(VISIBLE);
        mLayoutSpeedup.setAlpha(0);
        mLayoutBack.setAlpha(0);
        // The 3000 ms timer starts with the 300 ms animation, so it normally fires after the state
        // has become EXPEND.
        handleCollapse();

        // 【快应用】休闲游戏浮窗展开态展示上报
        Source source = GameRuntime.getInstance().getStartSource();

        HashMap<String, String> params = new HashMap<>();
        // 快应用包名
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("type", "1");
        // 来源包名
        params.put("source_pkg", source == null ? "" : source.getPackageName());
        // 来源类型
        params.put("source_type", source == null ? "" : source.getType());

        // Reports the expanded view using the same parameter set as
        // CasualWindowHelper.casualReport.
        GameReportHelper.reportSingle(getContext(), "00265|068", params, false);
    }

    /**
     * Cancels any pending collapse and posts a fresh one 3000 ms later on the main thread, so
     * repeated calls only push the deadline back.
     */
    private void handleCollapse() {
        MainThread.removeCallbacks(mRunnable);
        mRunnable = new CallbackRunnable(this);
        MainThread.postDelayed(mRunnable, COLLAPSE_DELAY_TIME);
    }

    @Override
    public void callback() {
        collapseView();
    }

    /**
     * Changes the current params in place, setting the left, right and bottom margins to the given
     * values (0 at every call site); non-FrameLayout params are returned unchanged.
     */
    private ViewGroup.LayoutParams createLayoutParams(int left, float top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            params.setMargins(left, (int) top, right, bottom);
        }
        return lp;
    }
}
