/*
 * Draws one filled circle whose color and diameter depend on the view's selected state. Colors
 * come from setColor and sizes from setSize. onMeasure reports twice the selected size as the
 * width and the selected size as the height, so setSize must run before measuring or the view
 * measures 0 by 0.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IndicatorPoint extends View {
    private Paint mUnselectedPaint;
    private Paint mSelectedPaint;
    private float mSelectedSize;
    private float mUnSelectedSize;

    public IndicatorPoint(Context context) {
        super(context);
        mUnselectedPaint = new Paint();
        mUnselectedPaint.setAntiAlias(true);
        mUnselectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint = new Paint();
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = mSelectedSize;
        Paint paint = mSelectedPaint;
        if (!isSelected()) {
            paint = mUnselectedPaint;
            radius = mUnSelectedSize;
        }
        // Sizes act as diameters and are halved here. For example, selected size 8 on a 16 by 8
        // view draws radius 4 at (8, 4).
        canvas.drawCircle(cx, cy, radius / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(mSelectedSize * 2), Math.round(mSelectedSize));
    }

    public void setSize(float selectedRadius, float unSelectedRadius) {
        mSelectedSize = selectedRadius;
        mUnSelectedSize = unSelectedRadius;
    }

    public void setColor(int selectedColor, int unSelectedColor) {
        mSelectedPaint.setColor(selectedColor);
        mUnselectedPaint.setColor(unSelectedColor);
    }
}
