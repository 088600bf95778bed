/*
 * Draws a red outline rectangle over the preview. setFaceRectConfig stores the rectangle, given in
 * camera-frame coordinates, and onDraw scales it to view pixels. The scale is computed once, on
 * the first draw that has a config.
 */
package org.brivirel.features.adapter.biometriverify.liveness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.brivirel.features.adapter.biometriverify.liveness.config.FaceConfig;

public class DetectRectView extends View {
    private Paint mRectPaint;

    private int mRectLeft = 0;
    private int mRectTop = 0;
    private int mRectRight = 0;
    private int mRectBottom = 0;

    /**
     * Scale from camera pixels to view pixels, where 0 means not yet computed. Until a config is
     * set, every edge is drawn at the origin.
     */
    private float mWidthRadio = 0f;
    private FaceConfig mConfig = null;

    public DetectRectView(Context context) {
        this(context, null);
    }

    public DetectRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.RED);
        mRectPaint.setStrokeWidth(5);
    }

    /**
     * The array is read as left, top, right, bottom and must hold at least four values.
     */
    public void setFaceRectConfig(FaceConfig config, int[] rects) {
        mConfig = config;
        mRectBottom = rects[3];
        mRectRight = rects[2];
        mRectTop = rects[1];
        mRectLeft = rects[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ratio is computed once and then kept, so a later config with other sizes does not
        // change it. For example, a portrait view 1080 wide over a camera height of 720 gives 1.5,
        // and a left edge of 100 is drawn at x=150.
        if (mWidthRadio == 0f && mConfig != null) {
            if (mConfig.isLandscape()) {
                mWidthRadio = (float) mConfig.getViewWidth() / mConfig.getCameraWidth();
            } else {
                mWidthRadio = (float) mConfig.getViewWidth() / mConfig.getCameraHeight();
            }
        }
        // The four edges are drawn as separate lines: top, left, right, then bottom. Both axes use
        // the same ratio, and no offset is added.
        canvas.drawLine(mRectLeft * mWidthRadio, mRectTop * mWidthRadio, mRectRight * mWidthRadio,
                mRectTop * mWidthRadio, mRectPaint);
        canvas.drawLine(mRectLeft * mWidthRadio, mRectTop * mWidthRadio, mRectLeft * mWidthRadio,
                mRectBottom * mWidthRadio, mRectPaint);
        canvas.drawLine(mRectRight * mWidthRadio, mRectTop * mWidthRadio, mRectRight * mWidthRadio,
                mRectBottom * mWidthRadio, mRectPaint);
        canvas.drawLine(mRectLeft * mWidthRadio, mRectBottom * mWidthRadio, mRectRight * mWidthRadio,
                mRectBottom * mWidthRadio, mRectPaint);
        super.onDraw(canvas);
    }
}
