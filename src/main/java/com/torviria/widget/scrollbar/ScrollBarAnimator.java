/*
 * Runs the scrollbar's show and hide animations on views the scrollbar passes in. Three
 * independent flags make sure an animation starts only on a real change of state. The fade methods
 * animate alpha over 150 ms, and the slide methods also move a view past the host's edge. The pair
 * methods fade two views together over 200 ms. The host view is read only for its layout direction
 * and width.
 */
package com.torviria.widget.scrollbar;

import android.view.View;
import android.view.animation.Interpolator;

import com.torviria.core.shape.ApiConstants;

public class ScrollBarAnimator implements FastScrollbar.ScrollbarCallback {
    private final View hostView;
    private static final Interpolator easeInInterpolator = ApiConstants.createInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final Interpolator easeOutInterpolator = ApiConstants.createInterpolator(0.28f, 0.4f, 0.2f, 1f);
    private static final Interpolator fadeInterpolator = ApiConstants.createInterpolator(0.33f, 0f, 0.67f, 1f);

    private boolean visible = true;
    private boolean overlayShown;

    /**
     * The fade target starts hidden and the slide target starts shown, so the first showView and
     * the first hideSlideView are the calls that animate.
     */
    private boolean fadeShown = false;
    private boolean slideShown = true;

    public ScrollBarAnimator(View hostView) {
        this.hostView = hostView;
    }

    @Override
    public void showView(View view) {
        if (fadeShown) {
            return;
        }
        fadeShown = true;
        view.animate().alpha(1).translationX(0).setDuration(150).setInterpolator(easeInInterpolator).start();
    }

    @Override
    public void hideView(View view) {
        if (!fadeShown) {
            return;
        }
        fadeShown = false;
        view.animate().alpha(0).translationX(0).setDuration(150).setInterpolator(easeInInterpolator).start();
    }

    @Override
    public void showSlideView(View view) {
        if (slideShown) {
            return;
        }
        slideShown = true;

        view.animate().alpha(1).translationX(0).setDuration(150).setInterpolator(easeOutInterpolator)
                .start();
    }

    @Override
    public void hideSlideView(View view) {
        if (!slideShown) {
            return;
        }
        slideShown = false;
        boolean isRtl = hostView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        float translation = 0;

        // The slide distance is the view's width. For example, a 24-wide view whose right edge is
        // 1080 in a 1080-wide host gets translationX 24 and moves fully out of sight.
        int translateSize = Math.max(view.getWidth(), view.getWidth());
        // The view slides only when it touches the host's trailing edge: left 0 in RTL, or right
        // equal to the host width in LTR. Otherwise translation stays 0 and the view just fades
        // where it is.
        if (isRtl) {
            if (view.getLeft() == 0) {
                translation = -translateSize;
            }
        } else {
            if (view.getRight() == hostView.getWidth()) {
                translation = translateSize;
            }
        }

        view.animate().alpha(0).translationX(translation).setDuration(200).setInterpolator(easeOutInterpolator)
                .start();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void showViewPair(View v1, View v2) {
        if (overlayShown) {
            return;
        }
        overlayShown = true;
        v1.animate().alpha(1).setDuration(200).setInterpolator(fadeInterpolator).start();
        v2.animate().alpha(1).setDuration(200).setInterpolator(fadeInterpolator).start();
    }

    @Override
    public void hideViewPair(View v1, View v2) {
        if (!overlayShown) {
            return;
        }
        overlayShown = false;
        v1.animate().alpha(0).setDuration(200).setInterpolator(fadeInterpolator).start();
        v2.animate().alpha(0).setDuration(200).setInterpolator(fadeInterpolator).start();
    }

    @Override
    public int getAutoHideDelay() {
        return 3000;
    }
}
