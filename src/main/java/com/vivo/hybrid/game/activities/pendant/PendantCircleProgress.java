/*
 * A round progress view that draws, in order, a horizontal tip bar running from the circle's
 * center to one side, a cleared disk over that center, a filled background disk, and a clockwise
 * arc from the top sized by mCurrentProcess / mMaxProcess. startProcess posts a CallbackRunnable
 * on MainThread, and each callback() adds mStep, notifies the listener, redraws and posts itself
 * again after mDelayTime ms until paused or logged out. pause, resume and taskFinish do nothing
 * until startProcess has run with a logged-in account and a nonzero max.
 */
package com.vivo.hybrid.game.activities.pendant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

/**
 * Implements the Callback so the shared CallbackRunnable can drive the ticking through callback().
 */
public class PendantCircleProgress extends View implements CallbackRunnable.Callback {

    private Paint mPaint, mStrokePaint;
    private int mRoundColor, mProgressColor, mTipColor;

    private float mProgressWidth;
    private int mProWidth; // tip width
    private float mTipTop; // tip top padding
    private int mDelayTime;

    private int mCenterX; // circle center point

    private int mRadius; // background radius

    private int mProcessRadius; // process radius

    private int mMaxProcess;
    private float mCurrentProcess;

    private int mStartAngle;

    private boolean mIsRunning;
    private boolean mIsTaskFinish;
    private boolean mIsStarted;
    private int mStep;
    /**
     * Any negative value draws the tip left of center, and zero skips the tip entirely.
     */
    private int mTipOri = 1; // 进度条指示器方向 1:向右 -1:向左

    private RoundProgressListener mOnProgressListener;
    private float mTipAnimatedValue;

    public PendantCircleProgress(Context context) {
        super(context);
        init();
    }

    public PendantCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PendantCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mStrokePaint = new Paint();

        mRoundColor = ContextCompat.getColor(getContext(), R.color.redpacket_round_color);
        mProgressColor = ContextCompat.getColor(getContext(), R.color.pendant_text_color);
        mTipColor = ContextCompat.getColor(getContext(), R.color.pendant_tip_color);

        mProgressWidth = DensityUtils.dip2px(getContext(), 1.67f);
        mProWidth = DensityUtils.dip2px(getContext(), 12f);
        mTipTop = DensityUtils.dip2px(getContext(), 4f);
        // Default scale, so progress counts in thousandths of a full circle until startProcess
        // replaces it.
        mMaxProcess = 1000;

        // Canvas angles start at 3 o'clock and run clockwise, so -90 starts the arc at 12 o'clock.
        mStartAngle = -90;

        mStep = 1;
        mDelayTime = 1100;

        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);

        mStrokePaint.setStrokeWidth(mProgressWidth);
        mStrokePaint.setColor(mProgressColor);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        // The software layer gives the view its own bitmap, so the CLEAR circle in onDraw erases
        // only the tip pixels just drawn there.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both centre coordinates come from the height, so the circle sits in the left square of
        // the view. With a height of 60 px and a 3 px stroke, the radius is 30 - 1.5 = 28.5, which
        // truncates to 28.
        mCenterX = getHeight() / 2;

        mRadius = (int) (mCenterX - (mProgressWidth / 2));
        mProcessRadius = (int) (mCenterX - (mProgressWidth / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制浮标
        if (mTipOri != 0) {
            // The extra 5 px pushes the bar's far edge outward past calAniWidth().
            RectF tipRect = new RectF(mCenterX, mTipTop, mCenterX + calAniWidth() + 5, getHeight() - mTipTop);
            if (mTipOri < 0) {
                tipRect = new RectF(mCenterX - calAniWidth(), mTipTop, mCenterX, getHeight() - mTipTop);
            }
            mPaint.setColor(mTipColor);
            mPaint.setStyle(Paint.Style.FILL);
            // RIGHT overlap 5px
            canvas.drawRect(tipRect, mPaint);

            // center mask
            mPaint.setColor(Color.TRANSPARENT);
            // CLEAR erases the tip inside the circle, so only the part outside the circle shows
            // behind the background disk.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(mCenterX, mCenterX, mCenterX, mPaint);
        }

        // 绘制背景
        mPaint.setXfermode(null);
        mPaint.setColor(mRoundColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterX, mCenterX, mCenterX, mPaint);

        // 绘制进度
        if (mMaxProcess != 0) {
            RectF oval = new RectF(mCenterX - mProcessRadius - 1, mCenterX - mProcessRadius - 1, mCenterX + mProcessRadius + 1, mCenterX + mProcessRadius + 1);
            // For example, current 250 of max 1000 gives 90 degrees, a quarter arc from 12 to 3
            // o'clock.
            float sweepAngle = (mCurrentProcess * 360.0f) / mMaxProcess;
            canvas.drawArc(oval, mStartAngle, sweepAngle, false, mStrokePaint);
        }
    }

    /**
     * The bar grows by mProWidth across the animation. With mCenterX 60 and mProWidth 36, a value
     * of 0 gives 24, 0.5 gives 42 and 1 gives 60.
     */
    private float calAniWidth(){
        return mCenterX - mProWidth + mProWidth * mTipAnimatedValue;
    }

    /**
     * 浮标大小
     * @return
     */
    public int getProWidth() {
        return mProWidth;
    }

    /**
     * 更新浮标动画值
     * @param value
     */
    public void updateTipAnimatedValue(float value) {
        mTipAnimatedValue = value;
        // postInvalidate lets animators on any thread trigger the redraw.
        postInvalidate();
    }

    /**
     * @param ori value: 0 隐藏 1 右边 -1左边
     */
    public void setTipOri(int ori) {
        mTipOri = ori;
        postInvalidate();
    }

    /**
     * 设置进度条
     */
    public void setFullProgress() {
        mCurrentProcess = mMaxProcess;
        // taskFinish stops the ticking only if startProcess had started it.
        taskFinish();
        postInvalidate();
    }

    public void setProgress(int process) {
        // The value is not clamped, so values above max draw more than a full circle.
        mCurrentProcess = process;
        postInvalidate();
    }

    //启动进度条
    public void startProcess(int currentProcess, int maxProcess) {
        // When logged out, it records the scale and zeroes progress but schedules nothing and
        // leaves mIsStarted false.
        if (!GameAccountManager2.getInstance(getContext()).isLogin()) {
            mMaxProcess = maxProcess;
            mCurrentProcess = 0;
            mIsTaskFinish = false;
            return;
        }
        // A max of 0 is ignored entirely, so earlier state stays.
        if (maxProcess != 0) {
            mMaxProcess = maxProcess;
            mCurrentProcess = currentProcess;
            mIsRunning = true;
            mIsTaskFinish = false;
            mIsStarted = true;

            // One runnable is created and reused, so removeCallbacks can cancel whatever is
            // pending.
            if (runnable == null) {
                runnable = new CallbackRunnable(this);
            }
            // Removing first keeps at most one tick queued when startProcess is called again.
            MainThread.removeCallbacks(runnable);
            MainThread.postDelayed(runnable, mDelayTime);
        }
    }

    /**
     * Owned by this instance. pause and resume act on the runnable created by startProcess.
     */
    private Runnable runnable;

    @Override
    public void callback() {
        if (!mIsRunning) {
            return;
        }

        // When logged out, progress resets and nothing is reposted, so ticking stops until resume
        // or startProcess.
        if (!GameAccountManager2.getInstance(getContext()).isLogin()) {
            mCurrentProcess = 0;
            postInvalidate();
            return;
        }

        if (mOnProgressListener != null) {
            // The listener sees the step before it is added.
            mOnProgressListener.onRoundCallback(mStep);
        }

        mCurrentProcess = mCurrentProcess + mStep;

        // Ticks keep being reposted below, so each later tick clamps again and repeats
        // onRoundFinish unless the listener pauses.
        if (mCurrentProcess >= mMaxProcess) {
            mCurrentProcess = mMaxProcess;
            if (mOnProgressListener != null) {
                mOnProgressListener.onRoundFinish();
            }
        }

        postInvalidate();

        MainThread.removeCallbacks(runnable);
        MainThread.postDelayed(runnable, mDelayTime);

    }

    //停止进度条
    public void pause() {
        if (!mIsStarted) {
            return;
        }
        mIsRunning = false;
        MainThread.removeCallbacks(runnable);

    }

    /**
     * The caller's value replaces the current progress, and the next tick comes a full mDelayTime
     * later.
     */
    public void resume(int currentProcess) {
        if (!mIsStarted) {
            return;
        }
        mCurrentProcess = currentProcess;
        mIsRunning = true;
        MainThread.removeCallbacks(runnable);
        MainThread.postDelayed(runnable, mDelayTime);
    }

    public void taskFinish() {
        if (!mIsStarted) {
            return;
        }
        pause();
        mIsTaskFinish = true;
    }

    //停止进度条，并清理任务
    public void resetTask() {
        // A max of 0 hides the arc in onDraw. The pause that follows takes effect only if
        // startProcess had started the view.
        mCurrentProcess = 0;
        mMaxProcess = 0;
        pause();
        mIsTaskFinish = true;
    }

    //======监听
    public interface RoundProgressListener {
        /**
         * 完成
         */
        void onRoundFinish();

        /**
         * 每走一步回调
         */
        void onRoundCallback(int step);
    }

    /**
     * This replaces any earlier listener, and null silences both callbacks.
     */
    public void setOnProgressListener(RoundProgressListener mOnProgressListener) {
        this.mOnProgressListener = mOnProgressListener;
    }
}
