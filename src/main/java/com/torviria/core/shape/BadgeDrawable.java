/*
 * A GradientDrawable used as a version badge. It has a 5-pixel rectangular stroke and a short
 * label drawn at (10, 20), both in the color VersionReporter.getColor picks for the given text.
 */
package com.torviria.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class BadgeDrawable extends GradientDrawable {


    private int color;
    private Paint paint;
    private String text;

    public BadgeDrawable(String text) {
        init(text);
    }

    private void init(String text) {
        // Empty input leaves paint null and no shape or stroke set; with the debug flag off the
        // prefix is "", so the stroke is set but no label is drawn.
        if (!TextUtils.isEmpty(text)) {
            this.text = VersionReporter.getVersionPrefix(text);
            this.color = VersionReporter.getColor(text);
            paint = new Paint();
            paint.setColor(color);
            paint.setTextSize(16f);
            setShape(GradientDrawable.RECTANGLE);
            setStroke(5, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The label is drawn first, so the stroke painted by super.draw lies over it.
        drawText(canvas);
        super.draw(canvas);
    }

    public void drawText(Canvas canvas) {
        if(!TextUtils.isEmpty(text) && paint != null) {
            canvas.drawText(text, 10, 20, paint);
        }
    }
}
