/*
 * Draws a loading indicator of five dots in a row, each a vertical capsule whose length swings
 * back and forth over time. start records a start time. From then on, each draw call computes
 * every dot's stretch from the elapsed time and requests the next frame. stop clears the time, so
 * the next frame draws every dot at its base phase and no further frames are requested. A
 * startTime of zero marks the stopped state.
 */
package org.dornetor.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class DotsLoadingDrawable extends Drawable implements Animatable {
    private Paint paint;
    private int width;
    private int height;
    private int spacing;
    private int duration;
    /**
     * This is the largest stretch a dot reaches. Adding the two end caps of width makes the dot
     * exactly height tall.
     */
    private int travelDistance;
    private int radius;
    private float centerY;
    private long startTime;
    private float period;

    public DotsLoadingDrawable(int width, int height, int spacing, int color, int duration) {
        paint = new Paint();
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        travelDistance = height - width;
        this.duration = duration;
        // Half the cycle, so a stretch runs from 0 up to travelDistance in one period and back
        // down in the next.
        period = duration / 2f;
        radius = width / 2;
        centerY = height / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        int progress;
        if (startTime > 0) {
            progress = (int) (SystemClock.elapsedRealtime() - startTime);
        } else {
            progress = 0;
        }
        // The phase offsets are symmetric around the middle dot. With height 30 and width 10,
        // travelDistance is 20 and the offsets are 0, 10, 20, 10, 0.
        for (int i = 0; i < 5; i++) {
            float offset;
            if (i > 2) {
                offset = travelDistance * 2 - travelDistance * i / 2f;
            } else {
                offset = travelDistance * i / 2f;
            }
            // Over one period the value grows by travelDistance, so one full rise and fall takes
            // duration milliseconds.
            float offsetTime = offset + progress / period * travelDistance;
            float distance = offsetTime % (travelDistance * 2);
            // Folds the sawtooth in the range 0 to 2*travelDistance into a triangle wave from 0 to
            // travelDistance. A raw 30 with travelDistance 20 becomes 10.
            if (distance > travelDistance) {
                distance = travelDistance * 2 - distance;
            }
            drawDot(canvas, distance, i * (width + spacing));
        }
        // Requesting another draw only while running is what keeps the animation going frame after
        // frame.
        if (startTime > 0) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Five dots with four gaps between them, matching the i * (width + spacing) positions used
        // in draw.
        return width * 5 + spacing * 4;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void start() {
        // Calling start again while running keeps the original start time, so the phase does not
        // jump.
        if (startTime > 0) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startTime = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return startTime > 0;
    }

    // Draws one dot stretched vertically by h: a top half circle, a bottom half circle and the rectangle between them.
    private void drawDot(Canvas canvas, float h, float left) {
        float right = left + width;
        // Centers the stretched section on the drawable's midline. The caps then extend radius
        // above and below it.
        int top = (int) (centerY - h / 2f);
        float topBorderTop = top - radius;
        float topBorderBottom = top;
        canvas.save();
        canvas.clipRect(left, topBorderTop, right, topBorderBottom);
        canvas.drawCircle(left + radius, topBorderBottom, radius, paint);
        canvas.restore();
        // The bottom cap sits h below the top edge, so the dot's total height is h + width.
        int bottom = (int) (h + topBorderBottom);
        float bottomBorderTop = bottom;
        float bottomBorderBottom = bottom + radius;
        canvas.save();
        canvas.clipRect(left, bottomBorderTop, right, bottomBorderBottom);
        canvas.drawCircle(left + radius, bottomBorderTop, radius, paint);
        canvas.restore();
        canvas.drawRect(left, topBorderBottom, right, bottomBorderTop, paint);
    }
}
