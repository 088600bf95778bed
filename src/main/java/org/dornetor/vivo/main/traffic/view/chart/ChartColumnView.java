/*
 * Draws a column chart by handing the canvas and this view to a pluggable ChartPainter, and turns
 * taps into column selections. Two axes feed it: initAxis supplies the time axis, which maps x to
 * a column index, and initColumn supplies the column axis, which holds the column heights and
 * today's index. setViewHeight fixes the baseline, which also serves as the lowest y that counts
 * as a tap. On ACTION_DOWN, getClickIndex combines both axes to pick a column, and ACTION_UP
 * reports the raw point to the listener. saveOldHeight and clearOldHeight pass the current heights
 * to a ColumnChartPainter, or clear the ones it holds, so it has earlier values to work from.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.TrafficFormatter;

public class ChartColumnView extends View implements TrafficChartFragment.ClickIndexProvider {
    private static final String TAG = "Traffic.ChartColumnView";

    public static final int ANIMATION_MODE_VERTICAL = 0;
    public static final int ANIMATION_MODE_HORIZONTAL = 1;

    protected int mAnimationMode;
    private int mMaxHeight;

    protected boolean mCanShowColumnText = false;
    private ChartPainter mChartColumnImpl;
    protected float mTrafficAlph = 1.0f;
    public ChartTimeAxis mTimeAxis;
    public ChartColumnAxis mColumnAxis;
    private TrafficChartFragment.ChartClickListener mClickListener;
    public int mClickIndex = -1;
    /*
     * The start y of baseline */
    protected int mLineStartY;
    /**
     * Fraction of the time axis width already revealed; 1.0 means the full axis, and getXEnd
     * scales by it.
     */
    protected float mGradual = 1.0f;

    // viewport boundary limit to enable click event
    private int yBottomLimit;

    /**
     * set to vertical animation default in constructor, if need. change set it via {@see #setAnimationMode}
     */
    public ChartColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        // init runs before any painter or axis is set, so it only prepares defaults.
        super(context, attrs, defStyleAttr);
        init();

        if (mChartColumnImpl != null) {
            mChartColumnImpl.init(context);
        }
    }

    public void setAnimationMode(int animationMode) {
        mAnimationMode = animationMode;
    }

    /**
     * Animation causes expansion degree
     */
    public void setGradual(float gradual) {
        mGradual = gradual;
    }

    public float getGradual() {
        return mGradual;
    }

    public int getXEnd() {
        // Interpolates from the axis start toward its end. For example, startX 40, endX 1040 and
        // gradual 0.5 give 40 + 0.5 × 1000 = 540.
        return (int) (mTimeAxis.getStartX() + mGradual * (mTimeAxis.getEndX() - mTimeAxis.getStartX()));
    }

    public void setTrafficAlph(float traffic_alph) {
        mTrafficAlph = traffic_alph;
    }

    public float getTrafficAlph() {
        return mTrafficAlph;
    }

    public ChartColumnView(Context context) {
        this(context, null, 0);
    }

    public ChartColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setChartColumnImpl(ChartPainter impl) {
        mChartColumnImpl = impl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A DOWN is claimed only when it lands above the baseline limit, hits a column and
                // a listener exists. Returning false otherwise means Android stops sending this
                // view the rest of the gesture.
                if (getLeft() + x < getRight() && y < yBottomLimit) {
                    int index = getClickIndex(x, y);
                    if (index != -1 && mClickListener != null) {
                        mClickListener.onIndexSelected(index);
                        return true;
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // ignore
                return true;
            }
            // UP reports the raw coordinates whether or not a column was hit.
            case MotionEvent.ACTION_UP: {
                if (mClickListener != null) {
                    mClickListener.onChartClicked(this, x, y);
                }
            }
            return true;
            default:
                return false;
        }
    }

    // find the column contains the clicked coordinate
    @Override
    public int getClickIndex(float x, float y) {
        // A negative today index means no column is selectable, so every tap misses.
        int todayIndex = mColumnAxis.getTodayIndex();
        if (todayIndex < 0) {
            return -1;
        }
        int index = mTimeAxis.indexAt(x);

        // Columns after today are never selectable, even if the time axis finds them.
        if (index >= 0 && index <= todayIndex) {

            if (y > (yBottomLimit - mColumnAxis.getColumnHeights()[index] - (int) (TrafficChartFragment.monthAxisGap * 1.5))) {
                return index;
            }
        }
        return -1;
    }

    void init() {
        // Before layout getHeight() is 0, so the value is kept at least 1 until setViewHeight
        // replaces it.
        mMaxHeight = Math.max(getHeight(), 1);
        mCanShowColumnText = false;
    }

    /**
     * pass axis metadata need for chart drawing
     */
    public void initAxis(ChartTimeAxis timeAxis) {
        // Throws when given null. An axis without data is stored but does not resize the view.
        this.mTimeAxis = TrafficFormatter.requireNonNull(timeAxis, "missing timeAxis");
        if (!mTimeAxis.hasData()) {
            return;
        }
        onAxisChanged();
    }

    public void initColumn(ChartColumnAxis columnAxis) {
        this.mColumnAxis = TrafficFormatter.requireNonNull(columnAxis, "missing mColumnAxis");
    }

    /**
     * 设置控件可以绘制的范围
     */
    public void setViewHeight(int viewHeight) {
        mMaxHeight = viewHeight;
        /**
         * 基线不紧贴底，留出底部的高度
         */
        mLineStartY = mMaxHeight - (int) getResources().getDimension(R.dimen.tree_graph_scroll_bottom_gap);
        yBottomLimit = mLineStartY;
        setMinimumHeight(mMaxHeight);
    }

    /**
     * notify control TimeAxis or Axis change
     */
    public void onAxisChanged() {
        // The minimum width is the column count taken directly as pixels.
        this.setMinimumWidth(mTimeAxis.getColumnCount());

    }


    public void setCanShowColumnText(boolean canShowColumnText) {
        this.mCanShowColumnText = canShowColumnText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChartColumnImpl == null) {
            return;
        }
        mChartColumnImpl.draw(canvas, this);
    }

    /**
     * Set up listening view
     *
     * @param listener The callback that will run
     */
    public void setClickViewListener(TrafficChartFragment.ChartClickListener listener) {
        mClickListener = listener;
    }

    public void setColumnToTop(int columnToTop) {
        // Requires initColumn and setViewHeight first. The tallest column may reach from the
        // baseline up to columnToTop pixels below the view's top.
        mColumnAxis.setMaxPointHeight(mLineStartY - columnToTop);
    }

    public void clearClickIndex() {
        mClickIndex = -1;
    }

    public void setClickIndex(int index) {
        this.mClickIndex = index;
    }

    public void saveOldHeight() {
        if (mChartColumnImpl != null && mChartColumnImpl instanceof ColumnChartPainter) {
            ((ColumnChartPainter)mChartColumnImpl).setPreviousHeights(mColumnAxis.getColumnHeights());

        }
    }

    public void clearOldHeight() {
        if (mChartColumnImpl != null && mChartColumnImpl instanceof ColumnChartPainter) {
            ((ColumnChartPainter) mChartColumnImpl).resetPreviousHeights();
        }
    }
}
