/*
 * Paints a bordered rounded-rectangle background: first a rounded rectangle over the full bounds
 * in the outer color, then one inset on every side in the inner color. The outer color is left
 * visible only as a ring as wide as the inset. SnackbarBuilder uses it with a 1dp inset as the
 * bar's stroke.
 */
package com.torviria.widget.snackbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.torviria.core.shape.ReflectUtils;

class DoubleRoundRectDrawable extends Drawable {
    private int outerColor;
    private int innerColor;
    private Paint outerPaint;
    private Paint innerPaint;
    private int inset;
    private float radius;

    /**
     * The radius arrives as an int and is stored as a float. Both shapes reuse it unchanged, so
     * the inner corners are not reduced by the inset.
     */
    public DoubleRoundRectDrawable(int innerColor, int outerColor, int inset, int radius) {
        super();
        this.innerColor = innerColor;
        this.outerColor = outerColor;
        innerPaint = new Paint();
        innerPaint.setColor(this.innerColor);
        outerPaint = new Paint();
        outerPaint.setColor(this.outerColor);
        innerPaint.setAntiAlias(true);
        outerPaint.setAntiAlias(true);
        this.inset = inset;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        ReflectUtils.setCanvasMode(canvas, 0);
        Rect rect = getBounds();
        RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        // With bounds (0,0,200,100) and inset 3, the inner rectangle is (3,3,197,97). The outer
        // shape must be drawn first, or it would cover the inner fill.
        RectF rectFInner = new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
        canvas.drawRoundRect(rectF, radius, radius, outerPaint);
        canvas.drawRoundRect(rectFInner, radius, radius, innerPaint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
