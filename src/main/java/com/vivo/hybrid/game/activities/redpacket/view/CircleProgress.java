/*
 * Draws a filled disc, an outline and a progress arc that starts at 12 o'clock and sweeps
 * clockwise; the sweep is the current value over 1000 of a full turn. startProcess drives the
 * value through a CallbackRunnable posted to MainThread every 60 ms. Each tick adds mStep (1), so
 * one round takes 1000 ticks, at least 60 seconds. At each full round the listener is notified and
 * the value wraps to 0 unless taskFinish was called. pause, resume and taskFinish do nothing until
 * startProcess has run once.
 */
package com.vivo.hybrid.game.activities.redpacket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

public class CircleProgress extends View implements CallbackRunnable.Callback {

    private Paint mPaint;
    private Paint mStrokePaint;

    private int mRoundColor;
    private int mProgressColor;
    private int mStrokeColor;

    private float mProgressWidth;
    /**
     * Progress from 0 to mMaxProcess. It is a float so the step could be fractional.
     */
    private float mCurrentProcess;

    private int mMaxProcess;
    private int mRadius;
    private int mProcessRadius;

    private float mStep;

    private int mCenterX;

    private int mStartAngle;

    private boolean mIsTaskFinish;
    private boolean mIsRunning;
    private boolean mIsStarted;

    /**
     * Held per instance. pause and resume act on the runnable most recently created by this view's
     * startProcess.
     */
    private Runnable runnable;

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mStrokePaint = new Paint();

        mRoundColor = ContextCompat.getColor(getContext(), R.color.redpacket_round_color);
        mProgressColor = ContextCompat.getColor(getContext(), R.color.redpacket_progress_color);
        mStrokeColor = ContextCompat.getColor(getContext(), R.color.redpacket_stroke_color);

        // Arc stroke width of 1.67 dp. The radii in onLayout are inset by half of it so the stroke
        // stays inside the bounds.
        mProgressWidth = (float) DensityUtils.dpToPx(getContext(), 1.67f);
        mMaxProcess = 1000;
        // Canvas angles start at 3 o'clock and grow clockwise, so -90 puts the arc's start at the
        // top.
        mStartAngle = -90;
        mStep = 1f;

        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);

        mStrokePaint.setStrokeWidth(mProgressWidth);
        mStrokePaint.setColor(mProgressColor);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width alone sets both centre coordinates, so the view is drawn as a square. For width 60
        // and stroke 5, the centre is 30 and the radius is (int) 27.5 = 27.
        mCenterX = getWidth() / 2;
        mRadius = (int) (mCenterX - mProgressWidth / 2);
        mProcessRadius = (int) (mCenterX - mProgressWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw round
        mPaint.setColor(mRoundColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterX, mCenterX, mRadius, mPaint);

        // Draw circle stroke
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCenterX, mCenterX, mRadius, mPaint);

        // Draw progress arc
        RectF oval = new RectF(
                mCenterX - mProcessRadius,
                mCenterX - mProcessRadius,
                mCenterX + mProcessRadius,
                mCenterX + mProcessRadius);
        // For example, 250 out of 1000 gives a 90-degree sweep.
        float sweepAngle = 360 * mCurrentProcess / mMaxProcess;
        canvas.drawArc(oval, mStartAngle, sweepAngle, false, mStrokePaint);
    }

    public void setFullProgress() {
        this.mCurrentProcess = mMaxProcess;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mCurrentProcess = progress;
        postInvalidate();
    }

    public void startProcess() {
        startProcess(0);
    }

    public void startProcess(int initProgress) {
        this.mCurrentProcess = initProgress;
        mIsRunning = true;
        mIsTaskFinish = false;
        mIsStarted = true;
        // Cancels the previous ticker so a restart never leaves two runnables advancing the value.
        if (runnable != null) {
            MainThread.removeCallbacks(runnable);
        }
        runnable = new CallbackRunnable(this);
        MainThread.postDelayed(runnable, 60);
    }

    @Override
    public void callback() {
        if (!mIsRunning) {
            return;
        }
        mCurrentProcess += mStep;
        postInvalidate();
        // The wrap to 0 makes the next round start empty. After taskFinish the value is not reset.
        if (mCurrentProcess >= mMaxProcess) {
            if (mOnProgressListener != null) {
                mOnProgressListener.onRoundFinish();
            }
            if (!mIsTaskFinish) {
                mCurrentProcess = 0;
            }
        }
        // Reposts itself, so ticking continues until pause removes it or mIsRunning turns false.
        MainThread.postDelayed(runnable, 60);
    }

    public void pause() {
        if (!mIsStarted) {
            return;
        }
        mIsRunning = false;
        // Clearing the flag also stops a tick that is already queued from advancing the value.
        MainThread.removeCallbacks(runnable);
    }

    public void resume(int progress) {
        if (!mIsStarted) {
            return;
        }
        // The caller supplies the restart value instead of continuing from the stored one.
        this.mCurrentProcess = progress;
        mIsRunning = true;
        MainThread.removeCallbacks(runnable);
        MainThread.postDelayed(runnable, 60);
    }


    public void taskFinish() {
        if (!mIsStarted) {
            return;
        }
        // Pauses first, then marks the task finished, so a later resume does not wrap at the end
        // of a round.
        pause();
        this.mIsTaskFinish = true;
    }

    private ProgressListener mOnProgressListener;

    public void setOnProgressListener(ProgressListener onProgressListener) {
        this.mOnProgressListener = onProgressListener;
    }

    public interface ProgressListener {
        void onRoundFinish();
    }

}
