/*
 * Draws the chart's background grid through a BaseChartRenderer, which defaults to the
 * MonthChartRenderer instance and can be replaced with setChartGridImpl. The time axis from
 * initAxis maps taps to column indexes. Unlike the column view, a tap only has to fall inside a
 * fixed horizontal band whose edges come from two dimension resources; column heights are never
 * checked. Selections and raw UP points go to the ChartClickListener.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.TrafficFormatter;

public class ChartGridView extends View implements TrafficChartFragment.ClickIndexProvider{

    private static final String TAG = "ChartGridView";

    private int mMaxHeight;


    public ChartTimeAxis mTimeAxis;

    private BaseChartRenderer mChartGridImpl;

    private TrafficChartFragment.ChartClickListener mClickListener;

    private int mClickIndex = -1;

    private int mClickZoneLimitYTop;
    private int mClickZoneLimitYBottom;

    public ChartGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The grid renderer comes from MonthChartRenderer.getInstance rather than being built
        // here.
        mChartGridImpl = MonthChartRenderer.getInstance(context);

        init();
    }

    public void setChartGridImpl(BaseChartRenderer impl) {
        mChartGridImpl = impl;
    }

    public ChartGridView(Context context) {
        this(context, null, 0);
    }

    public ChartGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Taps outside the vertical band between the two limits are declined, so the rest
                // of that gesture is not delivered here.
                if (getLeft() + x > getRight() || y < mClickZoneLimitYTop || y > mClickZoneLimitYBottom) {
                    return false;
                }
                int index = getClickIndex(x, y);
                if (index != -1 && mClickListener != null) {
                    mClickListener.onIndexSelected(index);
                }
                // Consumed even when no column was found, so the following UP still reaches
                // onChartClicked.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // ignore
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mClickListener != null) {
                    mClickListener.onChartClicked(this, x, y);
                }
                return true;
            }

            default:
                return false;
        }
    }

    private void init() {
        getResources();
        // Both band edges are absolute y values inside this view, taken from dimension resources.
        mClickZoneLimitYTop = (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_height);
        mClickZoneLimitYBottom = (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_label_line);
    }

    public void initAxis(ChartTimeAxis timeAxis) {
        // Throws when given null. An axis without data leaves the minimum width unchanged.
        this.mTimeAxis = TrafficFormatter.requireNonNull(timeAxis, "missing timeAxis");
        if (!mTimeAxis.hasData()) {
            return;
        }
        onAxisChanged();
    }

    /**
     * 设置控件可以绘制的范围
     */
    public void setViewHeight(int viewHeight) {
        mMaxHeight = viewHeight;
        setMinimumHeight(mMaxHeight);
    }

    /**
     * notify control TimeAxis or Axis change
     */
    public void onAxisChanged() {
        this.setMinimumWidth(mTimeAxis.getColumnCount());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChartGridImpl == null) {
            return;
        }
        mChartGridImpl.drawGrid(this, canvas);
    }

    /**
     * 设置监听
     */
    public void setClickViewListener(TrafficChartFragment.ChartClickListener listener) {
        mClickListener = listener;
    }

    public void clearClickIndex() {
        mClickIndex = -1;
    }

    public void setClickIndex(int index) {
        this.mClickIndex = index;
    }

    @Override
    public int getClickIndex(float x, float y) {
        // Requires initAxis first. The result is the time axis index with no height or today
        // check.
        return mTimeAxis.indexAt(x);
    }

}
