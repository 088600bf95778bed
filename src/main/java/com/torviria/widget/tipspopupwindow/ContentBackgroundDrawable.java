/*
 * Paints a rounded-rectangle background with a fixed-width border by overlapping filled paths
 * instead of stroking an outline. draw builds two corner paths with the same radius, one on the
 * full bounds and one inset on every side by strokeInset. It paints the outer path with the fill
 * paint and then with the stroke paint, then covers the inner path with the fill paint, so only
 * the ring between the two paths keeps the stroke color. setRadius and setColors update state and
 * call invalidateSelf, so the next draw uses the new values.
 */
package com.torviria.widget.tipspopupwindow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.torviria.core.shape.ApiFeature;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RoundRectPathUtils;

public class ContentBackgroundDrawable extends Drawable {
    //当前圆角考量
    private float radius;
    //描边偏移
    private static final int strokeInset = ColorResUtils.dp2PxInt(1);

    //背景画笔
    private Paint fillPaint;
    private int fillColor;

    //描边画笔
    private Paint strokePaint;
    private int strokeColor;

    /**
     * Both paints keep Paint's default FILL style, which draw depends on, because the border comes
     * from covering one filled shape with another.
     */
    public ContentBackgroundDrawable(int fillColor, int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;

        fillPaint = new Paint();
        fillPaint.setColor(this.fillColor);

        strokePaint = new Paint();
        strokePaint.setColor(this.strokeColor);

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The same radius goes to both paths, so the inner corners are not reduced by the inset.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setColors(int fillColor, int strokeColor){
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;

        fillPaint.setColor(fillColor);
        strokePaint.setColor(this.strokeColor);

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        ApiFeature.applyToCanvas(canvas, 0);

        //边框RoundRect
        Rect bounds = getBounds();
        RectF bgRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF strokeRect = new RectF(bounds.left + strokeInset, bounds.top + strokeInset,
            bounds.right - strokeInset, bounds.bottom - strokeInset);

        //填充/描边路径绘制
        Path fillPath = RoundRectPathUtils.getG2RoundCornerPath(bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
        Path strokePath = RoundRectPathUtils.getG2RoundCornerPath(bounds.left + strokeInset, bounds.top + strokeInset,
                bounds.right - strokeInset, bounds.bottom - strokeInset, radius);

        //矩形绘制
        canvas.drawPath(fillPath, fillPaint);
        // The stroke paint covers the whole outer shape here, and the inset fill drawn next leaves
        // only the outer ring in the stroke color; reversing these two calls would hide the
        // border.
        canvas.drawPath(fillPath, strokePaint);

        canvas.drawPath(strokePath, fillPaint);
    }
}
