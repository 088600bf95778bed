/*
 * Frame layout that hosts a framework Component and reports single-tap positions to a
 * ViewStatusChangeListener. On every attach to a window, it asks that listener to reset.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vivo.hybrid.ad.feed.widget.ViewStatusChangeListener;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;

public class FeedAdAnimationContainer extends FrameLayout implements ComponentHost {
    /**
     * Stored and returned unchanged to satisfy the ComponentHost contract.
     */
    private Component mComponent;
    private GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps that occur before a listener is set are not reported.
            if (mViewStatusChangeListener != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                mViewStatusChangeListener.onStatusChanged(x, y);
            }
            // This return value does not matter, because onTouchEvent returns super's result
            // rather than the detector's.
            return false;
        }
    });
    private ViewStatusChangeListener mViewStatusChangeListener;

    public FeedAdAnimationContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setComponent(Component component) {
        mComponent = component;
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on each attach, so a view that is moved or re-attached starts from a reset status.
        if (mViewStatusChangeListener != null) {
            mViewStatusChangeListener.onStatusReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches the stream; whether the view keeps receiving the gesture
        // depends on super accepting ACTION_DOWN.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setViewStatusChangeListener(ViewStatusChangeListener l) {
        mViewStatusChangeListener = l;
    }
}
