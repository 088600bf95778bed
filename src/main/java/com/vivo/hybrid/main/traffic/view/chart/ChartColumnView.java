/*
 * Draws the traffic bar columns by handing each frame to a pluggable ChartRenderer, while holding
 * the drawing state that the renderer and the owning fragment adjust: animation mode, a 0..1
 * growth fraction, an alpha, whether column labels show, and the highlighted column index. The
 * time axis maps x positions to column indexes, and the column axis supplies per-column pixel
 * heights, so initAxis and initColumn must both run before touches arrive. setViewHeight derives
 * the baseline that hit testing and setColumnToTop both depend on. Touches resolve to a column
 * index and go to a ChartClickListener: a press calls onColumnClick and a release calls onClickAt.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.traffic.TrafficUtils;

public class ChartColumnView extends View implements ChartFragment.ClickIndexProvider {

    private static final String TAG = "Traffic.ChartColumnView";
    /**
     * Vertical animation mode.
     */
    public static final int ANIMATION_MODE_VERTICAL = 0;
    /**
     * Horizontal animation mode.
     */
    public static final int ANIMATION_MODE_HORIZONTAL = 1;
    /**
     * Line start Y.
     */
    protected int mLineStartY;
    /**
     * Max height.
     */
    private int mMaxHeight;
    /**
     * Animation mode.
     */
    protected int mAnimationMode;
    /**
     * Current click index.
     */
    public int mClickIndex = -1;
    /**
     * Traffic alph.
     */
    protected float mTrafficAlph = 1.0f;
    /**
     * Gradual.
     */
    protected float mGradual = 1.0f;
    /**
     * Whether show column text or not.
     */
    protected boolean mCanShowColumnText;
    public ChartTimeAxis mTimeAxis;
    public ColumnAxis mColumnAxis;
    private ChartFragment.ChartClickListener mClickListener;
    private ChartRenderer mChartColumnImpl;

    /**
     * Lowest y that still counts as inside the chart for a press; setViewHeight sets it equal to
     * mLineStartY, and it is 0 until then.
     */
    private int yBottomLimit;


    public ChartColumnView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (mChartColumnImpl != null) {
            mChartColumnImpl.initResources(context);
        }
    }

    /**
     * mAnimationMode.
     *
     * @param mode mAnimationMode
     */
    public void setAnimationMode(int mode) {
        mAnimationMode = mode;
    }

    /**
     * setGradual.
     *
     * @param gradual gradual
     */
    public void setGradual(float gradual) {
        mGradual = gradual;
    }

    /**
     * getGradual.
     *
     * @return gradual
     */
    public float getGradual() {
        return mGradual;
    }

    /**
     * get XEnd.
     *
     * @return xEnd
     */
    public int getXEnd() {
        // Interpolates from the axis end toward its start by mGradual, so 0 gives getEndX() and 1
        // gives getStartX(); e.g. start 0, end 1000 and gradual 0.25 give 1000 + 0.25 * (0 - 1000)
        // = 750.
        return (int) (mTimeAxis.getEndX()
                + mGradual * (mTimeAxis.getStartX() - mTimeAxis.getEndX()));
    }

    /**
     * setTrafficAlph.
     *
     * @param alph alph
     */
    public void setTrafficAlph(float alph) {
        mTrafficAlph = alph;
    }

    /**
     * getTrafficAlph.
     *
     * @return alph
     */
    public float getTrafficAlph() {
        return mTrafficAlph;
    }

    /**
     * ChartColumnView.
     *
     * @param context Context
     */
    public ChartColumnView(Context context) {
        this(context, null);
    }

    public void setChartColumnImpl(ChartRenderer showColumnsImpl) {
        mChartColumnImpl = showColumnsImpl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int positionX = (int) event.getX();
        int positionY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from ACTION_DOWN makes Android stop delivering this gesture to
                // the view, so the later ACTION_UP and its onClickAt only happen after a press
                // that hit a column while a listener was set.
                if (getLeft() + positionX >= getRight() || getTop() + positionY >= yBottomLimit) {
                    return false;
                }
                int index = getClickIndex(positionX, positionY);
                if (index != -1 && mClickListener != null) {
                    mClickListener.onColumnClick(index);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // The release passes its raw position, and the listener calls getClickIndex itself, so
            // the release can resolve to a different column than the press, or to -1.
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

    /**
     * ChartColumnView.
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public ChartColumnView(Context context,
                           AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void init() {
        // Runs in the constructor, before layout, when getHeight() is 0, so the value is 1 until
        // setViewHeight supplies the real height.
        mMaxHeight = Math.max(getHeight(), 1);
        mCanShowColumnText = false;
    }

    public void initAxis(ChartTimeAxis axis) {
        // The width is only sized once the axis has a renderer; otherwise the fragment's
        // applyChartImpls calls onAxisChanged later.
        mTimeAxis = TrafficUtils.requireNonNull(axis, "missing timeAxis");
        if (!axis.hasRenderer()) {
            return;
        }
        onAxisChanged();
    }

    public void initColumn(ColumnAxis column) {
        mColumnAxis = TrafficUtils.requireNonNull(column, "missing mColumnAxis");
    }

    public void setViewHeight(int height) {
        mMaxHeight = height;
        // The baseline sits one bottom-scroll-gap above the view's bottom: a height of 600 with a
        // 50 px gap puts mLineStartY and yBottomLimit at 550.
        mLineStartY = height - (int) getResources().getDimension(R.dimen.tree_graph_scroll_bottom_gap);
        yBottomLimit = mLineStartY;
        setMinimumHeight(mMaxHeight);
    }


    public void onAxisChanged() {
        // Uses the axis step count directly as the minimum pixel width, which gives the enclosing
        // horizontal scroll view its scroll range.
        setMinimumWidth(mTimeAxis.getStepCount());
    }

    public void setCanShowColumnText(boolean canShowColumnText) {
        mCanShowColumnText = canShowColumnText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChartColumnImpl == null) {
            return;
        }
        mChartColumnImpl.draw(canvas, this);
    }

    public void setClickViewListener(ChartFragment.ChartClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getClickIndex(float x, float y) {

        // Columns past the column axis's current index cannot be hit, and a negative current index
        // means none can.
        int lastIndex = mColumnAxis.getCurrentIndex();

        if (lastIndex < 0) {
            return -1;
        }
        int index = mTimeAxis.getIndexForX(x);
        if (index < 0 || index > lastIndex) {
            return -1;
        }
        int yValue = mColumnAxis.getHeights()[index];

        // A hit is any touch below the column top minus 1.5 axis gaps of slack; e.g. yBottomLimit
        // 550, column height 100 and axisGap 10 give 550 - 100 - 15 = 435, so y > 435 hits.
        // axisGap is static and set in ChartFragment.onCreateView, so it is 0 before then. The
        // lower bound is checked in onTouchEvent, not here.
        if (y > yBottomLimit - yValue - (int) (ChartFragment.axisGap * 1.5)) {
            return index;
        }
        return -1;
    }

    public void setColumnToTop(int top) {
        // The maximum column height is the distance from the baseline to the requested top, so
        // setViewHeight must run first; a baseline of 550 and a top of 100 allow 450 px.
        mColumnAxis.setMaxPointHeight(mLineStartY - top);
    }

    public void clearClickIndex() {
        mClickIndex = -1;
    }

    public void setClickIndex(int index) {
        mClickIndex = index;
    }

    public void saveOldHeight() {
        // Only a ColumnChartRenderer receives the column axis's current heights; other renderers
        // are left alone.
        if (mChartColumnImpl != null && mChartColumnImpl instanceof ColumnChartRenderer) {
            ((ColumnChartRenderer) mChartColumnImpl).setLastValues(mColumnAxis.getHeights());
        }
    }

    public void clearOldHeight() {
        // Only a ColumnChartRenderer has stored values to reset; the fragment calls this before
        // animating a new period in.
        if (mChartColumnImpl != null && mChartColumnImpl instanceof ColumnChartRenderer) {
            ((ColumnChartRenderer) mChartColumnImpl).resetValues();
        }
    }

}
