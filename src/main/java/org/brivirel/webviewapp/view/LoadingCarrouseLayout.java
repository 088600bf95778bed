/*
 * Draws three colored dots that seem to orbit a circle seen edge-on. Each frame moves every dot
 * sideways by the sine of its angle and scales it by the cosine to fake depth, then brings the
 * largest dot to the front. A repeating linear ValueAnimator sweeps the base angle from 360 to 0
 * every 1000 ms and feeds refreshLayout. The animation starts when the view becomes visible and
 * stops when the view is hidden or detached.
 */
package org.brivirel.webviewapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import org.brivirel.webviewapp.util.DimensionUtil;

public class LoadingCarrouseLayout extends FrameLayout {
    private static final String TAG = "LoadingCarrouseLayout";
    /**
     * Orbit radius, given in dp and converted to px in place by init, so init must run only once;
     * every constructor funnels into the three-argument one that calls it.
     */
    private float mCarrouselR = 8;
    /**
     * Depth offset of twice the orbit radius, used by the scale formula in refreshLayout.
     */
    private float mDistance;
    private View[] mCarrouselViews = new View[3];
    private View mTempView;
    private View mMaxView;
    private int[] mColors = new int[]{0xffb5b5b5, 0xff6d6d6d, 0xffcdcdcd};
    private ValueAnimator mValueAnimator;
    /**
     * Angle in degrees of the dot currently being positioned, recomputed for each dot.
     */
    private double mRadius;
    private int mViewSize = 8;

    /**
     * <p>Creates a new view with the given context and which looks into the
     * attributeSet and style referenced by defStyleAttr for all of the values.</p>
     *
     * @param context  the Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle an attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view. Can be 0 to not look for defaults.
     */
    public LoadingCarrouseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadingCarrouseLayout(Context context) {
        this(context, null);
    }

    public LoadingCarrouseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        int size = DimensionUtil.dip2px(context, mViewSize);
        mCarrouselR = DimensionUtil.dip2px(context, mCarrouselR);
        mDistance = mCarrouselR * 2;
        LayoutParams lp = new LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        for (int i = 0; i < 3; i++) {
            createView(context, i, lp);
        }
        Log.i(TAG, "init");
    }

    private void createView(Context context, int position, LayoutParams lp) {
        // Each dot is a centered oval of mViewSize dp, colored from mColors by its index.
        View temp = new View(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(mColors[position]);
        temp.setBackgroundDrawable(bg);
        mCarrouselViews[position] = temp;
        addView(temp, lp);
    }

    private void refreshLayout(float screenRadius) {
        float max = 0;
        //screenRadius 表示基准线
        for (int i = 0; i < mCarrouselViews.length; i++) {
            // Dots sit 120 degrees apart (360 / 3 in integer math), offset by 180 so that dot 0
            // faces forward at base angle 0.
            mRadius = screenRadius + 180 - i * 360 / mCarrouselViews.length;
            float dx = (float) Math.sin(Math.toRadians(mRadius)) * mCarrouselR;
            float cos = (float) (Math.cos((Math.toRadians(mRadius))));
            // With mDistance = 2R this reduces to (2 - cos) / 3: at base 0, dot 0 (180°) gets
            // scale 1 and dx 0, while dots 1 and 2 (60° and -60°) get scale 0.5 and dx of about
            // +0.87R and -0.87R.
            float scale = (mDistance - cos * mCarrouselR) / (mDistance + mCarrouselR);
            mTempView = mCarrouselViews[i];
            mTempView.setScaleX(scale);
            mTempView.setScaleY(scale);
            mTempView.setTranslationX(dx);
            mTempView.setTranslationY(0);
            //最大的需要放到最上面了
            if (max < scale) {
                max = scale;
                mMaxView = mTempView;
            }
        }
        // bringToFront reorders the children so the nearest dot draws last; the reference is then
        // cleared so no view is held between frames.
        if (mMaxView != null) {
            mMaxView.bringToFront();
            mMaxView = null;
        }
        postInvalidate();
    }

    private void startAnimRotation() {
        // Created lazily once and reused until stopAnim discards it.
        if (mValueAnimator == null) {
            //旋转方向对应好，后面就旋转会逆时针方向了
            mValueAnimator = ValueAnimator.ofFloat(360, 0);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(1000);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    refreshLayout(currentValue);
                }
            });
        }
    }

    public void startAnim() {
        startAnimRotation();
        // Skips starting an animator that is already running, which would reset it to 360.
        if (mValueAnimator != null && !mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }

    public void stopAnim() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            clearAnimation();
            mValueAnimator.cancel();
            // Discarding the animator makes the next startAnim build a fresh one.
            mValueAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Ties the animation to visibility, so callers only need to show or hide the view.
        switch (visibility) {
            case View.VISIBLE:
                startAnim();
                break;
            case View.INVISIBLE:
            case View.GONE:
                stopAnim();
        }
    }
}
