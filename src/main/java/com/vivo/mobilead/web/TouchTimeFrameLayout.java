/*
 * A FrameLayout that records the wall-clock time of the latest touch dispatch, key press or key
 * release, and exposes it through the HybridMessage getter. Each handler stores the timestamp
 * before passing the event on to the normal FrameLayout handling.
 */
package com.vivo.mobilead.web;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchTimeFrameLayout extends FrameLayout implements HybridMessage {

    /**
     * Stays 0 until the first touch or key event reaches this layout, so a 0 reading means no
     * interaction has been recorded yet.
     */
    private long lastInteractionTime = 0;

    public TouchTimeFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastInteractionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public long getDispatchTouchTime() {
        return lastInteractionTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        lastInteractionTime = System.currentTimeMillis();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        lastInteractionTime = System.currentTimeMillis();
        return super.onKeyUp(keyCode, event);
    }
}
