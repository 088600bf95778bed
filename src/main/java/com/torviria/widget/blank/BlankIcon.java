package com.torviria.widget.blank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.torviria.core.shape.DebugLog;

/**
 * The icon of a VBlankView: a Lottie animation from an asset, a drawable resource or a drawable
 * given; played, stopped and rewound whatever kind it is.
 */
public class BlankIcon {
    private static final String TAG = "BlankIcon";
    private final Drawable drawable;

    private BlankIcon(Drawable drawable) {
        this.drawable = drawable;
    }

    /** The Lottie asset named lottieJson where there is one, else the drawable resource. */
    public static BlankIcon create(Context context, int resId, String lottieJson) {
        if (!TextUtils.isEmpty(lottieJson)) {
            LottieResult<com.airbnb.lottie.LottieComposition> result =
                    LottieCompositionFactory.fromAssetSync(context, lottieJson);
            if (result.getValue() != null) {
                LottieDrawable lottie = new LottieDrawable();
                lottie.setComposition(result.getValue());
                return new BlankIcon(lottie);
            }
            DebugLog.d(TAG, "lottie asset not loaded: " + lottieJson);
        }
        return new BlankIcon(resId != 0 ? context.getDrawable(resId) : null);
    }

    public static BlankIcon createFromDrawable(Context context, Drawable drawable) {
        return new BlankIcon(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void start() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).playAnimation();
        } else if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).pauseAnimation();
        } else if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** Back to the first frame. */
    public void reset() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).cancelAnimation();
            ((LottieDrawable) drawable).setProgress(0f);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) drawable).reset();
        }
    }

    /** Stops on the last frame. */
    public void finish() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).cancelAnimation();
            ((LottieDrawable) drawable).setProgress(1f);
        } else if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** The callback hears the end of each play. */
    public void addAnimationCallback(Animatable2.AnimationCallback callback) {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimationEnd(drawable);
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable instanceof Animatable2) {
            ((Animatable2) drawable).registerAnimationCallback(callback);
        }
    }
}
