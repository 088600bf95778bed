package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * An app's score shown as five stars, filled in proportion to the score (0 to 5).
 */
public class RatingView extends View {

    private static final int STAR_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int starSize;
    private final int gap;
    private float rating;

    public RatingView(Context context) {
        super(context);
        starSize = DisplayUtils.dpToPxByTypedValue(context, 10);
        gap = DisplayUtils.dpToPxByTypedValue(context, 2);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(STAR_COUNT * starSize + (STAR_COUNT - 1) * gap, starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = i * (starSize + gap);
            buildStar(left);
            paint.setColor(Color.parseColor("#E0E0E0"));
            canvas.drawPath(star, paint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + starSize * fill, starSize);
                paint.setColor(Color.parseColor("#FFB300"));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left) {
        star.reset();
        float r = starSize / 2f;
        float cx = left + r;
        float cy = r;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = (k % 2 == 0) ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
