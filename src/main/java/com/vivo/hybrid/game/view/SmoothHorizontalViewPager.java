/*
 * Lets the pager take over a horizontal drag once the finger moves a small fixed distance, and
 * keeps errors in touch handling from propagating.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 优化ViewPager滑动体验的viewpager
 */
public class SmoothHorizontalViewPager extends ViewPager {

    private float mPreX;

    private final int mThreshold;

    public SmoothHorizontalViewPager(Context context) {
        this(context, null);
    }

    public SmoothHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 1.5dp rounded to pixels; at density 3 it is (int)(4.5 + 0.5) = 5px.
        mThreshold = (int) (1.5 * context.getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs on every event so ViewPager keeps tracking the gesture, even when its result
        // is overridden below.
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mPreX = ev.getX();
        } else if (Math.abs(ev.getX() - mPreX) >= mThreshold) {
            return true;
        } else {
            mPreX = ev.getX();
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
