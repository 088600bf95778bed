/*
 * A vertical ScrollView that forwards scroll changes to an optional listener and decides touch
 * interception from two flags its owner sets. On a move it compares the finger's Y with the Y at
 * touch-down: upward moves follow the recommendation-layout flag and all other moves follow the
 * web-view-on-top flag. The owner must keep both flags current as the layout changes.
 */
package com.vivo.ad.fiveelement;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;
    private boolean isWebViewOnTop;
    /**
     * Set only on ACTION_DOWN, so each move is measured from where the gesture started.
     */
    private float lastTouchY;
    private boolean isRecLayoutShow;

    public ObservableScrollView(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float touchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up: intercept only while the recommendation layout is shown
                if (touchY - lastTouchY < 0) {
                    return isRecLayoutShow;
                } else {
                    // Zero or downward movement ends here: down at 300 and move at 340 gives +40,
                    // so the gesture is taken only when the web view is at its top.
                    return isWebViewOnTop;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, and null skips the notification.
        if (scrollViewListener != null){
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // Keep the horizontal offset pinned at 0
        scrollTo(0, t);
    }

    public void setIsRecLayoutShow(boolean show){
        isRecLayoutShow = show;
    }

    public void setIsWebViewOnTop(boolean onTop){
        isWebViewOnTop = onTop;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener){
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener{
        void onScrollChanged(ObservableScrollView sv, int l, int t, int oldl, int oldt);
    }
}
