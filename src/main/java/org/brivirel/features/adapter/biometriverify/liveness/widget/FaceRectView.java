/*
 * Draws a white mask with a circular window over the face area, surrounded by three fading red
 * rings. setFaceRectConfig copies the rectangle from FaceConfig. onDraw computes the
 * camera-to-view scale and a horizontal centering margin once, then derives the circle from the
 * rectangle on every draw.
 */
package org.brivirel.features.adapter.biometriverify.liveness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import org.brivirel.features.adapter.biometriverify.liveness.config.FaceConfig;

public class FaceRectView extends View {
    private FaceConfig mConfig = null;

    private Paint mRectPaint;
    private int mRectLeft;
    private int mRectTop;
    private int mRectRight;
    private int mRectBottom;

    /**
     * The camera-to-view scale is cached after the first draw with a config; 0 means it has not
     * been computed yet.
     */
    private float mWidthRadio = 0f;
    /**
     * Gap in view pixels between the main circle and the first outer ring; the second ring uses
     * the 80-pixel gap below.
     */
    private float mFirstCircleDistance = 20;
    private float mSecondCircleDistance = 80;
    /**
     * Shifts the circle right when the config's view width is narrower than this view, so the
     * circle stays centered.
     */
    private int mLeftMargin = 0;
    private Paint mCirclePaint;

    public FaceRectView(Context context) {
        this(context, null);
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(Color.MAGENTA);
        mRectPaint.setStrokeWidth(3);
        // XOR means that where the opaque fill meets the opaque white drawn beneath it, the result
        // is transparent. The circle therefore clears a window in the mask rather than painting
        // magenta.
        mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.RED);
    }

    public void setFaceRectConfig(FaceConfig config) {
        mConfig = config;
        mRectBottom = config.getRectBottom();
        mRectRight = config.getRectRight();
        mRectTop = config.getRectTop();
        mRectLeft = config.getRectLeft();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWidthRadio == 0f) {
            if (mConfig != null) {
                if (!mConfig.isFullWidth()) {
                    // Integer division: a view 1200 wide with a config width of 1080 gives a
                    // margin of 60.
                    mLeftMargin = (this.getWidth() - mConfig.getViewWidth()) / 2;
                }
                if (mConfig.isLandscape()) {
                    mWidthRadio = (float) mConfig.getViewWidth() / mConfig.getCameraWidth();
                } else {
                    mWidthRadio = (float) mConfig.getViewWidth() / mConfig.getCameraHeight();
                }
            }
        }
        canvas.drawColor(Color.WHITE);
        // The circle is centered on the rectangle's midpoint, with the margin applied only on x.
        float x = mLeftMargin + (mRectLeft + mRectRight) * mWidthRadio / 2;
        float y = (mRectTop + mRectBottom) * mWidthRadio / 2;
        // This works out to half the scaled rectangle width; the height is ignored. For example,
        // with left=100, right=500 and a scale of 1.5, x = 450 plus the margin and the radius =
        // 450 - 150 = 300.
        float radius = (mRectRight + mRectLeft) * mWidthRadio / 2 - mRectLeft * mWidthRadio;
        canvas.drawCircle(x, y, radius, mRectPaint);

        // One paint serves all three rings, so stroke width and alpha are reset before each ring.
        // setAlpha keeps the red color set in init.
        mCirclePaint.setStrokeWidth(5);
        mCirclePaint.setAlpha(90);
        canvas.drawCircle(x, y, radius, mCirclePaint);

        mCirclePaint.setStrokeWidth(3);
        mCirclePaint.setAlpha(50);
        canvas.drawCircle(x, y, radius + mFirstCircleDistance, mCirclePaint);

        mCirclePaint.setStrokeWidth(1);
        mCirclePaint.setAlpha(30);
        canvas.drawCircle(x, y, radius + mSecondCircleDistance, mCirclePaint);
        super.onDraw(canvas);
    }
}
