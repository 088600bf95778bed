/*
 * Static helpers that animate title bar views: a bounce that scales a view up from nothing and
 * then pulses it, and two fades that end with the view invisible. Each call builds and starts
 * fresh animators, so the class holds no state.
 */
package com.vivo.hybrid.game.main.titlebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class TitleBarAnimations {

    /**
     * Resets alpha to 1 so a previously faded view is visible, snaps it to scale 0, then runs six
     * scale steps in sequence (1.15, 0.8, 1.15, 0.85, 1.1, 0.9) lasting 350+450+450+600+550+600 =
     * 3000 ms.
     */
    public static void playBounceAnimation(final View view) {
        view.setAlpha(1f);
        final AnimatorSet bouncerAnimatorSet = new AnimatorSet();
        bouncerAnimatorSet.playSequentially(
                createScaleAnimator(view, 0f, 0),
                createScaleAnimator(view, 1.15f, 350),
                createScaleAnimator(view, 0.8f, 450),
                createScaleAnimator(view, 1.15f, 450),
                createScaleAnimator(view, 0.85f, 600),
                createScaleAnimator(view, 1.1f, 550),
                createScaleAnimator(view, 0.9f, 600));
        bouncerAnimatorSet.start();
        // After the bounce the view pulses between its current 0.9 and 1.1 at 800 ms per pass; a
        // repeat count of 3 with REVERSE gives four passes (3200 ms) that end back at 0.9.
        bouncerAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                ObjectAnimator scaleXAni = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f));
                scaleXAni.setDuration(800);
                scaleXAni.setRepeatMode(ValueAnimator.REVERSE);
                scaleXAni.setRepeatCount(3);

                scaleXAni.start();
            }
        });

    }

    public static void fadeOut(View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hides the view once alpha reaches 0; alpha stays at 0, so showing the view again
                // needs alpha reset, as playBounceAnimation does.
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same fade as fadeOut, but only onAnimationEnd is forwarded to the caller's listener, before
     * the view is hidden; a null listener is allowed.
     */
    public static void fadeOutWithListener(final View view, int duration, final AnimatorListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Gives one target value per axis, so each animator starts from whatever scale the view has
     * when it begins, which is what chains the sequential steps in playBounceAnimation.
     */
    private static ObjectAnimator createScaleAnimator(View view, float scale,int duration) {
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat
                (View.SCALE_X, scale);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat
                (View.SCALE_Y, scale);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                scaleXHolder, scaleYHolder);
        animator.setDuration(duration);
        return animator;
    }

}
