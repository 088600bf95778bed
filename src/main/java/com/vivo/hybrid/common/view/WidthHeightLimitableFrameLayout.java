/*
 * A FrameLayout whose measured size is capped by maxWidth and maxHeight, read from XML or set in
 * code, where 0 means no cap. It measures normally first. Only if a cap is exceeded does it
 * measure again with an exact spec at that cap, so the children are laid out within it.
 */
package com.vivo.hybrid.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.R;

/**
 * 支持宽高限制的FrameLayout
 */
public class WidthHeightLimitableFrameLayout extends FrameLayout {
    private int mMaxWidth;
    private int mMaxHeight;

    public WidthHeightLimitableFrameLayout(Context context) {
        this(context, null);
    }

    public WidthHeightLimitableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidthHeightLimitableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Missing attributes default to 0, meaning that dimension is unlimited.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidthHeightLimitableFrameLayout, defStyle, 0);
        mMaxWidth = a.getDimensionPixelSize(R.styleable.WidthHeightLimitableFrameLayout_android_maxWidth, 0);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.WidthHeightLimitableFrameLayout_android_maxHeight, 0);
        a.recycle();
    }

    public int getMaximumWidth() {
        return mMaxWidth;
    }

    /**
     * Relayout is requested only when the value actually changes.
     */
    public void setMaximumWidth(int width) {
        if (mMaxWidth != width) {
            mMaxWidth = width;
            requestLayout();
        }
    }

    public int getMaximumHeight() {
        return mMaxHeight;
    }

    public void setMaximumHeight(int height) {
        if (mMaxHeight != height) {
            mMaxHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        boolean limitExceeded = false;

        // Example: with a maximum width of 600 and a first-pass width of 800, the width spec
        // becomes EXACTLY 600. The height spec is left unchanged unless it also exceeds its cap.
        if (mMaxWidth > 0 && measuredWidth > mMaxWidth) {
            limitExceeded = true;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
        }
        if (mMaxHeight > 0 && measuredHeight > mMaxHeight) {
            limitExceeded = true;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
        }
        // The second pass runs only when a cap was exceeded, so a layout within its limits is
        // measured just once.
        if (limitExceeded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
