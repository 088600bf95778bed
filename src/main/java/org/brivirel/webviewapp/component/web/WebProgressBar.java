package org.brivirel.webviewapp.component.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The thin loading bar over a web component's page: startProgress(progress, speed) moves the bar
 * to progress percent (speed 1 quickly, any other speed slower), stopProgress(hide) ends the run
 * at its target, and takes the bar away (back to 0) when hide is set.
 */
public class WebProgressBar extends View {
    private static final int HEIGHT_DP = 2;
    private static final int COLOR = 0xFF456FFF;
    private static final long FAST_MS = 200L;
    private static final long SLOW_MS = 600L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private ValueAnimator animator;

    public WebProgressBar(Context context) {
        super(context);
        paint.setColor(COLOR);
        int height = Math.round(HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void startProgress(int target, int speed) {
        float to = Math.max(0, Math.min(100, target));
        setVisibility(VISIBLE);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, to);
        animator.setDuration(speed == 1 ? FAST_MS : SLOW_MS);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopProgress(boolean hide) {
        if (animator != null) {
            animator.end();
            animator = null;
        }
        if (hide) {
            progress = 0;
            setVisibility(GONE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
