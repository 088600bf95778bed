/*
 * Lets a LinearLayout cap its measured width and height. The caps come from styled attributes or
 * the setters. onMeasure measures normally, then remeasures with an exact size on any axis that
 * exceeded its positive cap.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.hybrid.game.runtime.R;

public class WidthHeightLimitLinearLayout extends LinearLayout {

    /**
     * A cap of 0 or less means there is no limit on that axis.
     */
    private int mMaxWidth;
    private int mMaxHeight;

    public WidthHeightLimitLinearLayout(final Context context) {
        this(context, null);
    }

    public WidthHeightLimitLinearLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidthHeightLimitLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes both caps stay 0, so the layout behaves like a plain LinearLayout
        // until a setter is called.
        if (null != attrs) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WidthHeightLimitLayout);
            if (null != typedArray) {
                mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.WidthHeightLimitLayout_maxWidth, 0);
                mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.WidthHeightLimitLayout_maxHeight, 0);
                typedArray.recycle();
            }
        }
    }

    public void setMaximumWidth(final int maxWidth) {
        // Relayout is requested only when the value changes.
        if (mMaxWidth != maxWidth) {
            mMaxWidth = maxWidth;
            requestLayout();
        }
    }

    public void setMaximumHeight(final int maxHeight) {
        if (mMaxHeight != maxHeight) {
            mMaxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int currentWidth = getMeasuredWidth();
        final int currentHeight = getMeasuredHeight();

        int constrainedWidthSpec = widthMeasureSpec;
        int constrainedHeightSpec = heightMeasureSpec;
        boolean needRemeasure = false;

        // Example: with a cap of 300, a first measurement of 420 gives an EXACTLY 300 width spec,
        // while a measurement of 250 keeps the parent's spec.
        if (0 < mMaxWidth && currentWidth > mMaxWidth) {
            constrainedWidthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            needRemeasure = true;
        }
        if (0 < mMaxHeight && currentHeight > mMaxHeight) {
            constrainedHeightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
            needRemeasure = true;
        }
        // The second pass runs only when at least one axis was clamped, and it keeps the original
        // spec on any axis within its cap.
        if (needRemeasure) {
            super.onMeasure(constrainedWidthSpec, constrainedHeightSpec);
        }
    }
}
