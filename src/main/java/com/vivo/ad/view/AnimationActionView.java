/*
 * Adapts an AdAnimationView to IActionView by forwarding animation calls, and treats a null view
 * as never animating.
 */
package com.vivo.ad.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class AnimationActionView implements IActionView {
    private final AdAnimationView view;

    public AnimationActionView(AdAnimationView view) {
        this.view = view;
    }

    @Override
    public void cancelAnimation() {
        if (view != null) {
            view.cancelAnimation();
        }
    }

    @Override
    public View getView() {
        if (view != null) {
            // A view can have only one parent, so it is detached before being wrapped; otherwise
            // addView would throw. Each call builds a new FrameLayout wrapper.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        } else {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(view.getContext());
        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public boolean isAnimating() {
        if (view != null) {
            return view.isAnimating();
        }
        return false;
    }

    @Override
    public void playAnimation() {
        if (view != null) {
            view.playAnimation();
        }
    }
}
