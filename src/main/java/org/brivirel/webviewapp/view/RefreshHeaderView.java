/*
 * Pull-to-refresh header that fills itself with a RoundDotView and passes refresh-layout callbacks
 * on to it. Releasing the header and starting its animator put the dots into pulling mode and
 * start their 500 ms redraw timer. Reaching RefreshFinish stops the timer and returns the dots to
 * the plain color, and returning to None makes them visible again. Colors arrive either through
 * the explicit setters or through setPrimaryColors, and only the accent color is handed to the
 * dots.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.brivirel.webviewapp.view.refreshlayout.api.RefreshHeader2;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshKernel;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.constant.RefreshState;
import org.brivirel.webviewapp.view.refreshlayout.constant.SpinnerStyle;
import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

/**
 * 下拉刷新头部View
 */
public class RefreshHeaderView extends FrameLayout implements RefreshHeader2 {

    /**
     * Minimum header height in dp; initView converts it to pixels.
     */
    private final float HEADER_HEIGHT = 53;

    private RoundDotView mDotView;
    private Integer mPrimaryColor;// 主题色
    private Integer mAccentColor;// 强调色

    private boolean mEnableHorizontalDrag = false;
    private boolean mIsRunning;

    public RefreshHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setMinimumHeight(DensityUtil.dp2px(HEADER_HEIGHT));
        mDotView = new RoundDotView(getContext());
        // -1, -1 is MATCH_PARENT for both dimensions, so the dot view spans the whole header and
        // its dots are centered in it.
        addView(mDotView, -1, -1);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Returns a fixed 400 whether or not the refresh succeeded.
        return 400;
    }

    public void setStyle(int style) {
        mDotView.setStyle(style);
        invalidate();
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Each slot is applied only while its field is null, and the field is reset to null right
        // after, so colors passed here never block later calls. A value set directly through
        // setPrimaryColor or setAccentColor stays non-null and makes this method skip that slot.
        // Index 0 is the primary color and index 1 the accent color; an empty array changes
        // nothing.
        if (colors.length > 0) {
            if (mPrimaryColor == null) {
                setPrimaryColor(colors[0]);
                mPrimaryColor = null;
            }
            if (colors.length > 1) {
                if (mAccentColor == null) {
                    setAccentColor(colors[1]);
                    mAccentColor = null;
                }
            }
        }
    }

    public RefreshHeaderView setPrimaryColor(int primaryColor) {
        mPrimaryColor = primaryColor;
        return this;
    }

    public RefreshHeaderView setAccentColor(int accentColor) {
        mAccentColor = accentColor;
        mDotView.setDotColor(accentColor);
        return this;
    }

    @Override
    public void onMoving(
            boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        mDotView.setFraction(percent);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offset, int extendAmount) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendAmount) {
        mIsRunning = true;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendAmount) {
        // Pulling mode makes onDraw highlight one dot at a time, and the timer redraws every 500
        // ms so the highlight moves along the row.
        mDotView.setPulling(true);
        mDotView.startTimer();
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendAmount) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return mEnableHorizontalDrag;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout,
            RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
                mDotView.setVisibility(VISIBLE);
                break;
            case RefreshFinish:
                // Stopping the timer and leaving pulling mode makes the next draw paint all dots
                // in the plain low-alpha color.
                mDotView.stopTimer();
                mDotView.setPulling(false);
                break;
            default:
                break;
        }
    }

    @Override
    public View getView() {
        return this;
    }

}
