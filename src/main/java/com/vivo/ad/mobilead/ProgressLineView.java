/*
 * Draws a horizontal filled bar whose length is the view width times a progress fraction. The
 * stroke width equals the view height, so the line fills the view vertically. The bar length is
 * recomputed both when progress changes and when the view is resized.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressLineView extends View {

    private Paint paint = new Paint();

    private int viewWidth;
    private int viewHeight;
    private int progressWidth;
    private float progress;

    public ProgressLineView(Context context) {
        this(context, null);
    }


    public ProgressLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#415FFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a width and the progress gives at least one whole
        // pixel.
        if (progressWidth <= 0) {
            return;
        }
        canvas.drawLine(0, viewHeight / 2, progressWidth, viewHeight / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        paint.setStrokeWidth(viewHeight);
        // Recomputed here because setProgress may run before layout, while viewWidth is still 0.
        this.progressWidth = (int) (viewWidth * progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // E.g. a 300 px wide view with progress 0.25 gives a 75 px line. The cast truncates, so
        // 0.001 gives 0 and nothing is drawn.
        this.progressWidth = (int) (viewWidth * progress);
        invalidate();
    }
}
