/*
 * Reports one exposure event for a grid. While the grid is attached to a window, it watches each
 * pre-draw pass. On the first pass where the grid is shown and a listener has been set, it tells
 * that listener once and stops watching.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;

public class ExposureGridView extends GridView {

    private ExposureListener exposureListener;

    public ExposureGridView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    public void setExposureListener(ExposureListener listener) {
        this.exposureListener = listener;
    }

    public interface ExposureListener {
        void onExposed(ExposureGridView view);
    }

    /**
     * Returns true on every pass so drawing always goes ahead. If no listener is set yet, the
     * callback stays registered and checks again before the next frame.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (isShown() && exposureListener != null) {
                getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                exposureListener.onExposed(ExposureGridView.this);
            }
            return true;
        }
    };

}
