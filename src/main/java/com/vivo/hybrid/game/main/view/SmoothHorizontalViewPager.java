/*
 * A ViewPager that intercepts a gesture once a single event moves at least touchSlop pixels
 * horizontally from the previous one. It also swallows any Throwable thrown by onTouchEvent.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SmoothHorizontalViewPager extends ViewPager {
    private final int touchSlop;
    private float lastX;

    public SmoothHorizontalViewPager(Context context) {
        this(context, null);
    }

    public SmoothHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 3.0 the slop is (int)(4.5 + 0.5) = 5 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        // Minimum horizontal movement in pixels before the touch is intercepted
        touchSlop = (int) (density * 1.5 + 0.5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Called first so the base class still sees every event, even when this method returns
        // true.
        boolean result = super.onInterceptTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            default:
                if (Math.abs(x - lastX) >= touchSlop) {
                    //消费该事件
                    return true;
                } else {
                    // lastX follows each small step, so with a slop of 5, steady 3-pixel steps
                    // never intercept.
                    lastX = x;
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Throwable e) {
            // A failure is treated as not handled.
            e.printStackTrace();
        }
        return false;
    }
}
