/*
 * Draws a filled, anti-aliased circle in a fixed color, which DefaultTabView uses as the red-dot
 * marker beside a tab's icon or title.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import org.brivirel.webviewapp.util.DimensionUtil;

public class TabDot extends View {
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFE61609;
    private Paint mDotPaint;
    /**
     * Radius in pixels; the measured size is twice this value.
     */
    private int mDotSize;

    public TabDot(Context context) {
        super(context);
        init();
    }

    private void init() {
        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        mDotSize = DimensionUtil.dpToPx(getContext(), 3);
        // translationZ exists only from API 21 on; a large value keeps the dot drawn above its
        // sibling views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setTranslationZ(1000f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always measures a square whose side is the diameter.
        setMeasuredDimension(mDotSize * 2, mDotSize * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDotSize, mDotPaint);
    }
}
