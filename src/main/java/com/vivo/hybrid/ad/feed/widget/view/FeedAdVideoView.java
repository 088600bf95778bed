/*
 * A native video ad view that also acts as a ComponentHost and forwards single taps to an optional
 * ViewStatusChangeListener. Every touch event is fed to a GestureDetector before the video view's
 * own handling, so tap reporting never changes whether the event is consumed. Each time the view
 * is attached to a window, the listener's onStatusReset runs.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vivo.ad.view.nativead.NativeVideoView;
import com.vivo.hybrid.ad.feed.widget.ViewStatusChangeListener;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;

public class FeedAdVideoView extends NativeVideoView implements ComponentHost {
    private Component mComponent;
    private ViewStatusChangeListener mViewStatusChangeListener;
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mViewStatusChangeListener != null) {
                // Coordinates are relative to this view and truncated to int; for example, a tap
                // at x=12.7 reports 12.
                int xPosition = (int)event.getX();
                int yPosition = (int)event.getY();
                mViewStatusChangeListener.onStatusChanged(xPosition, yPosition);
            }
            return false;
        }
    });

    public FeedAdVideoView(Context context) {
        super(context);
    }

    @Override
    public void setComponent(Component component) {
        this.mComponent = component;
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewStatusChangeListener != null) {
            mViewStatusChangeListener.onStatusReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setViewStatusChangeListener(ViewStatusChangeListener listener) {
        mViewStatusChangeListener = listener;
    }
}
