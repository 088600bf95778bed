/*
 * Draws the chart grid through a swappable AbstractChartGridRenderer and turns touches inside a
 * fixed vertical band into column indexes on the shared time axis. Presses go to the listener's
 * onColumnClick and releases to its onClickAt. Unlike the column view, hit testing ignores column
 * heights, so any x the axis maps to an index counts. A press inside the band is kept even when it
 * hits nothing, so the release still reaches the listener.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.traffic.TrafficUtils;

public class ChartGridView extends View implements ChartFragment.ClickIndexProvider {
    private static final String TAG = "ChartGridView";
    public ChartTimeAxis mTimeAxis;
    private int mMaxHeight;
    private AbstractChartGridRenderer mChartGridImpl;
    private ChartFragment.ChartClickListener mClickListener;
    private int mClickIndex = -1;
    private int mClickZoneLimitYTop;
    private int mClickZoneLimitYBottom;

    public ChartGridView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        // Starts with a detail renderer built from resources, which the fragment replaces through
        // setChartGridImpl.
        mChartGridImpl = DetailChartGridRenderer.initResources(context);
        init();
    }

    public void setChartGridImpl(AbstractChartGridRenderer gridImpl) {
        mChartGridImpl = gridImpl;
    }

    public ChartGridView(Context context) {
        this(context, null);
    }

    public ChartGridView(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int positionX = (int) event.getX();
        int positionY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press past the right edge is declined, and Android then stops sending this
                // gesture to the view.
                if (getLeft() + positionX > getRight()) {
                    return false;
                }
                // The band bounds come from two dimension resources read in init; a y outside them
                // declines the gesture.
                if (positionY < mClickZoneLimitYTop || positionY > mClickZoneLimitYBottom) {
                    return false;
                }

                int index = getClickIndex(positionX, positionY);
                // A press index of -1 or a missing listener still returns true below, so the
                // release is delivered.
                if (index != -1 && mClickListener != null) {
                    mClickListener.onColumnClick(index);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (mClickListener != null) {
                    mClickListener.onClickAt(this, positionX, positionY);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void init() {
        getResources();
        mClickZoneLimitYTop =
                (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_height);
        mClickZoneLimitYBottom =
                (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_label_line);
    }

    public void initAxis(ChartTimeAxis timeAxis) {
        mTimeAxis = TrafficUtils.requireNonNull(timeAxis, "missing timeAxis");
        if (!mTimeAxis.hasRenderer()) {
            return;
        }
        onAxisChanged();
    }

    public void setViewHeight(int height) {
        mMaxHeight = height;
        setMinimumHeight(mMaxHeight);
    }


    public void onAxisChanged() {
        // The minimum width equals the time axis step count, matching the column view so both
        // share one scroll range.
        setMinimumWidth(mTimeAxis.getStepCount());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChartGridImpl == null) {
            return;
        }
        mChartGridImpl.drawGrid(this, canvas);
    }

    public void setClickViewListener(ChartFragment.ChartClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getClickIndex(float x, float y) {
        // y is ignored, and the result is whatever index the time axis gives for x.
        return mTimeAxis.getIndexForX(x);
    }

    public void clearClickIndex() {
        mClickIndex = -1;
    }

    public void setClickIndex(int index) {
        mClickIndex = index;
    }

}
