/*
 * Lays out a horizontal row of IndicatorPoint dots and marks one as selected. The constructor
 * reads the two drawable ids and the dot size and spacing from styled attributes. setIndicators
 * rebuilds the row for a count, giving each dot both drawables, and setCurrentIndicator then
 * selects the dot at an index and deselects the rest.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vivo.hybrid.game.runtime.R;

public class Indicator extends LinearLayout {
    /**
     * 每个选择的指示小点的宽高
     */
    private int mInWidth;
    private int mInHeight;

    /**
     * 每个指示小点的间距
     */
    private int mInPadding;
    /**
     * Dot count of the current row, which lets setIndicators skip a rebuild when asked for the
     * same count.
     */
    private int mIndicatorNum;
    private int mSelectedBackground;
    private int mUnSelectedBackground;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        mSelectedBackground = typedArray.getResourceId(R.styleable.Indicator_selected_background, 0);
        mUnSelectedBackground = typedArray.getResourceId(R.styleable.Indicator_unselected_background, 0);
        // The defaults are raw pixel sizes used when an attribute is absent; a missing drawable
        // attribute leaves id 0, which IndicatorPoint treats as unset.
        mInPadding = typedArray.getDimensionPixelSize(R.styleable.Indicator_in_padding, 30);
        mInWidth = typedArray.getDimensionPixelSize(R.styleable.Indicator_in_width, 19);
        mInHeight = typedArray.getDimensionPixelSize(R.styleable.Indicator_in_height, 21);
        typedArray.recycle();
    }

    /**
     * 初始化父容器内容
     * @param indicatorNum
     */
    public void setIndicators(int indicatorNum) {
        if (indicatorNum < 0 ||  mIndicatorNum == indicatorNum) {
            return;
        }
        this.removeAllViews();
        for (int i = 0; i < indicatorNum; i++) {
            IndicatorPoint indicatorPoint = new IndicatorPoint(getContext());
            indicatorPoint.setBackground(mSelectedBackground, mUnSelectedBackground);
            LayoutParams params = new LayoutParams(mInWidth,mInHeight);

            // Only the gaps between dots get padding: with three dots the first two get a right
            // margin and the last gets none, so the row has no trailing space.
            if (i != indicatorNum - 1) {
                params.rightMargin = mInPadding;
            }
            this.addView(indicatorPoint, params);
            indicatorPoint.setSelected(false);
        }
        mIndicatorNum = indicatorNum;
    }

    /**
     * 设置选中色
     * @param selectedIndex
     */
    public void setCurrentIndicator(int selectedIndex) {
        // The cast relies on every child being an IndicatorPoint, as setIndicators adds; an index
        // outside 0..childCount-1 leaves every dot unselected.
        for (int i = 0; i < this.getChildCount(); i++) {
            IndicatorPoint indicatorPoint = (IndicatorPoint) this.getChildAt(i);
            if (i == selectedIndex) {
                indicatorPoint.setSelected(true);
            } else {
                indicatorPoint.setSelected(false);
            }
        }
        this.invalidate();
    }
}
