/*
 * Image view that paints evenly spaced slanted stripes over its image, using a 5dp stroke in the
 * stripe colour from resources.
 */
package com.vivo.hybrid.game.feature.ui.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;

public class StripeProgressImageView extends AppCompatImageView {

    private Paint mTexturePaint = new Paint();
    private int mInterval;
    private int mWidth;
    private int mPaintWidth;

    public StripeProgressImageView(Context context) {
        super(context);
        init(context);
    }

    public StripeProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StripeProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInterval = DisplayUtil.dp2px(context, 15);
        mWidth = DisplayUtil.dp2px(context, 7);
        mPaintWidth = DisplayUtil.dp2px(context, 5);
        mTexturePaint.setColor(context.getResources().getColor(R.color.customize_progress_inside_stripe_color));
        mTexturePaint.setStrokeWidth(mPaintWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int coordinate = 1;
        // One stripe is drawn for each multiple of the 15dp interval that lies left of the right
        // edge. Each runs from (k times interval, -4) down and left by 7dp to y 28, and these y
        // values are raw pixels, not dp. Example: where 15dp is 30px and the view is 100px wide,
        // stripes start at x 30, 60 and 90.
        while (coordinate * mInterval < getWidth()) {
            float startX = mInterval * coordinate;
            float startY = -4;
            float stopX = mInterval * coordinate - mWidth;
            float stopY = 28;
            canvas.drawLine(startX, startY, stopX, stopY, mTexturePaint);
            coordinate++;
        }
    }
}
