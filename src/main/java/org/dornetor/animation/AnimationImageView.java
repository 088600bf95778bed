/*
 * Starts the frame animations in this view's background while the view is attached to a window and
 * stops them when it is detached. Attach and detach both route through enableAnimation with a
 * flag. Only a LayerDrawable background is examined; it starts or stops each layer that is an
 * AnimationDrawable and leaves other layers alone.
 */
package org.dornetor.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimationImageView extends AppCompatImageView {

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The superclass runs first, so the view is already attached when the frames begin to
        // play.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the frames from advancing while the view is off screen.
        stopAnimation();
    }

    private void startAnimation() {
        enableAnimation(true);
    }

    private void stopAnimation() {
        enableAnimation(false);
    }

    private void enableAnimation(boolean enable) {
        Drawable drawable = getBackground();
        // An AnimationDrawable set directly as the background, not wrapped in a LayerDrawable, is
        // skipped, as is any other drawable.
        if (!(drawable instanceof LayerDrawable)) {
            return;
        }
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        // Only top-level layers are checked; an AnimationDrawable nested inside another container
        // layer is not reached.
        for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {
            Drawable layerDrawable1 = layerDrawable.getDrawable(i);
            if (!(layerDrawable1 instanceof AnimationDrawable)) {
                continue;
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) layerDrawable1;
            if (enable) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }
}
