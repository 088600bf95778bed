/*
 * Flexbox layout that watches its own touches for single taps and reports each tap's position to a
 * ViewStatusChangeListener. It also tells the listener to reset whenever the view is attached to a
 * window.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vivo.hybrid.ad.feed.widget.ViewStatusChangeListener;

import org.brivirel.component.view.flexbox.PercentFlexboxLayout;

public class AdClickAreaLayout extends PercentFlexboxLayout {
    /**
     * Built in a field initializer, which runs after super(context), so getContext() already
     * returns the constructor's context.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mViewStatusChangeListener != null) {
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        // Coordinates are relative to this view and truncated to int.
                        mViewStatusChangeListener.onStatusChanged(x, y);
                    }
                    return false;
                }
            });

    private ViewStatusChangeListener mViewStatusChangeListener;

    public AdClickAreaLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewStatusChangeListener != null) {
            // Runs after every attach, including a re-attach after being detached.
            mViewStatusChangeListener.onStatusReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes; super's result decides consumption, so later events of a
        // gesture reach this view only if super accepts ACTION_DOWN, for example when the view is
        // clickable.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setViewStatusChangeListener(ViewStatusChangeListener l) {
        mViewStatusChangeListener = l;
    }

}
