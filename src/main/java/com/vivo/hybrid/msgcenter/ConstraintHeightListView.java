/*
 * Caps the list's measured height at mMaxHeight pixels, 950 by default. onMeasure compares only
 * the size of the incoming height spec with the cap, not its mode. For example, a parent offering
 * 1200 is replaced by AT_MOST 950, while an offer of 800 is passed through unchanged.
 */
package com.vivo.hybrid.msgcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义的 ListView, 用于约束 ListView 的最大高度
 */
public class ConstraintHeightListView extends ListView {

    private int mMaxHeight = 950;

    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConstraintHeightListView(Context context) {
        // The shorter constructors chain into the three-argument one with a null attribute set and
        // a default style of 0.
        this(context, null);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMaxHeight(int height) {
        this.mMaxHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > heightSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
        }
    }
}
