/*
 * Wraps native ad content in a frame layout and records where the latest touch landed:
 * dispatchTouchEvent stores each event's coordinates before normal dispatch, and the getters
 * report that last touch.
 */
package com.vivo.ad.view.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VivoNativeAdContainer extends FrameLayout {

    /**
     * Each coordinate reads -999 until the first touch event reaches the container.
     */
    private float x = -999;
    private float y = -999;
    private float rawX = -999;
    private float rawY = -999;

    /**
     * 构造函数
     * @param context Activity CurrentContext
     */
    public VivoNativeAdContainer(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * @param context Activity CurrentContext
     * @param attrs   AttributeSet
     */
    public VivoNativeAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * @param context  Activity CurrentContext
     * @param attrs    AttributeSet
     * @param defStyle 系统样式
     */
    public VivoNativeAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.x = ev.getX();
        this.y = ev.getY();
        this.rawX = ev.getRawX();
        this.rawY = ev.getRawY();
        // Coordinates are stored before the super call, so they are set even when a child consumes
        // the event.
        return super.dispatchTouchEvent(ev);
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }

    /**
     * Returns the recorded touch X relative to this view rather than the view's own position.
     */
    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }
}
