/*
 * Draws a button whose background doubles as a progress bar. initialize builds three
 * GradientDrawables from styled attributes: a left-to-right gradient for the idle button, a flat
 * track, and a gradient fill inset from the track by the margin. setProgress swaps in the track
 * and invalidates, and onDraw paints the fill over it at a width proportional to progress. On
 * reaching the maximum, onDraw restores the button drawable and sets mFinish, after which
 * setProgress does nothing until reset is called.
 */
package com.vivo.hybrid.game.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.vivo.hybrid.game.runtime.R;

public class ProgressButton extends AppCompatButton {

    /**
     * 弧度
     */
    private float mCornerRadius = 0;

    /**
     * 进度条
     */
    private GradientDrawable mDrawableProgress;
    private GradientDrawable mDrawableProgressBackground;
    /**
     * Idle background, used at creation and again once progress completes.
     */
    private GradientDrawable mDrawableButton;

    /**
     * 进度条间距
     */
    private float mProgressMargin = 0;

    /**
     * 进度值
     */
    private int mProgress;

    /**
     * Progress maps linearly from [mMinProgress, mMaxProgress] onto the button width.
     */
    private int mMaxProgress = 100;

    private int mMinProgress = 0;

    /**
     * Set by onDraw when progress reaches mMaxProgress; while true, setProgress is ignored and no
     * fill is drawn, and only reset clears it.
     */
    private boolean mFinish;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * 初始化数据(包括自定义属性数据)
     *
     * @param context
     * @param attrs
     */
    private void initialize(Context context, AttributeSet attrs) {
        mDrawableProgressBackground = new GradientDrawable();
        mDrawableProgress = new GradientDrawable();
        mDrawableButton = new GradientDrawable();
        int colorButtonStart = getResources().getColor(R.color.colorGray);
        int colorProgressStart = getResources().getColor(R.color.colorGreen);
        int colorProgressBackStart = getResources().getColor(R.color.colorGray);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        try {

            // 设置进度条间距
            mProgressMargin = typedArray.getDimension(R.styleable.ProgressButton_progressMargin, mProgressMargin);

            // 设置弧度大小
            mCornerRadius = typedArray.getDimension(R.styleable.ProgressButton_cornerRadius, mCornerRadius);

            // 设置按钮颜色
            colorButtonStart = typedArray.getColor(R.styleable.ProgressButton_buttonStartColor, colorButtonStart);
            // The end colour defaults to the start colour, so setting only buttonStartColor gives
            // a flat button.
            int colorButtonEnd = typedArray.getColor(R.styleable.ProgressButton_buttonEndColor, colorButtonStart);
            int[] buttonColors = new int[2];
            buttonColors[0] = colorButtonStart;
            buttonColors[1] = colorButtonEnd;
            mDrawableButton.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            mDrawableButton.setColors(buttonColors);

            // 设置进度条背景色
            colorProgressBackStart = typedArray.getColor(R.styleable.ProgressButton_progressBackColor,
                    colorProgressBackStart);
            mDrawableProgressBackground.setColor(colorProgressBackStart);

            // 设置进度颜色
            colorProgressStart = typedArray.getColor(R.styleable.ProgressButton_progressStartColor, colorProgressStart);
            int colorProgressEnd = typedArray.getColor(R.styleable.ProgressButton_progressEndColor,
                    colorProgressStart);
            int[] colors = new int[2];
            colors[0] = colorProgressStart;
            colors[1] = colorProgressEnd;
            mDrawableProgress.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            mDrawableProgress.setColors(colors);

            mProgress = typedArray.getInteger(R.styleable.ProgressButton_progress, mProgress);
            mMinProgress = typedArray.getInteger(R.styleable.ProgressButton_minProgress, mMinProgress);
            mMaxProgress = typedArray.getInteger(R.styleable.ProgressButton_maxProgress, mMaxProgress);
        } finally {
            typedArray.recycle();
        }

        mDrawableButton.setCornerRadius(mCornerRadius);
        mDrawableProgressBackground.setCornerRadius(mCornerRadius);
        // The fill sits mProgressMargin inside the track, so its radius shrinks by the same amount
        // to keep the curves concentric; radius 20 and margin 4 give 16.
        mDrawableProgress.setCornerRadius(mCornerRadius - mProgressMargin);
        setBackgroundDrawable(mDrawableButton);
        mFinish = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Requiring progress > min and progress <= max also guarantees max > min, so the divisor
        // below is never zero.
        if (mProgress > mMinProgress && mProgress <= mMaxProgress && !mFinish) {
            // Example: min 0, max 100, progress 25 on a 400px button gives percent 0.25 and a fill
            // 100px wide.
            float percent = (float) (mProgress - mMinProgress) / (mMaxProgress - mMinProgress);
            // 当前进度宽度 = 容器宽度 * 百分比
            float currentWidth = getMeasuredWidth() * percent;
            // 如果进度小于弧度的两倍, 则设置其为弧度两倍
            if (currentWidth < mCornerRadius * 2) {
                // Keeps a tiny fill from being narrower than its two rounded ends; with radius 10
                // and a computed width of 8, the width becomes 20.
                currentWidth = mCornerRadius * 2;
            }
            // The right edge also subtracts the margin, so a full bar stops mProgressMargin short
            // of the right side.
            mDrawableProgress.setBounds((int) mProgressMargin, (int) mProgressMargin, (int) (currentWidth - mProgressMargin), getMeasuredHeight() - (int) mProgressMargin);
            mDrawableProgress.draw(canvas);
            // 如果进度已满, 则换回普通背景
            if (mProgress == mMaxProgress) {
                setBackgroundDrawable(mDrawableButton);
                mFinish = true;
            }
        }
        // The fill is drawn before super.onDraw, so the button text is painted on top of it.
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        if (!mFinish) {
            mProgress = progress;
            // The flat track replaces the button gradient while progress shows; onDraw switches
            // back at the maximum.
            setBackgroundDrawable(mDrawableProgressBackground);
            invalidate();
        }
    }

    public void setMaxProgress(int progress) {
        mMaxProgress = progress;
    }

    public void setMinProgress(int progress) {
        mMinProgress = progress;
    }

    /**
     * Clears the finished flag and rewinds progress to the minimum so setProgress works again; no
     * redraw is requested here.
     */
    public void reset() {
        mFinish = false;
        mProgress = mMinProgress;
    }
}
