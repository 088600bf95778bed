/*
 * Wraps a Lottie animation view for an ad so that it plays only while it is visible and its window
 * has focus. It loads compositions from local files and, for type 7, drives progress with its own
 * back-and-forth animator instead of normal playback. The visibility, window-visibility and focus
 * callbacks all end in updateShakeState, which starts or stops both the optional AnimatedContainer
 * and the type-7 animator. Loads go through setCompositionTask, which works on
 * LottieAnimationView's private members by reflection and forwards results and failures to the
 * LottieResultListener. Most library calls are wrapped so that their exceptions are logged instead
 * of thrown.
 */
package com.vivo.ad.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieTask;
import com.vivo.mobilead.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipInputStream;

public class AdAnimationView extends LottieAnimationView {
    /**
     * Receives onLoaded through compositionListener and onFailed through the failure listener
     * added in setCompositionTask; it may stay null.
     */
    private LottieResultListener listener;

    /**
     * Created only by startShake for type 7; the isRunning check there keeps a second animator
     * from starting while this one runs.
     */
    private ValueAnimator animator;
    /**
     * Last window-focus value; it starts true so that a visibility change arriving before any
     * focus callback can still start the shake.
     */
    private boolean focused = true;
    /**
     * Read at each play or cancel call, so the value set through setType before attach decides
     * what onAttachedToWindow starts; 7 selects the shake animator, and any other value uses
     * normal Lottie playback.
     */
    private int type = 4;

    private AnimatedContainer shakeManager;

    /**
     * Newest task handed to setCompositionTask; the result listener compares against it so that a
     * late result from a replaced task is dropped.
     */
    private LottieTask<LottieComposition> currentTask;
    /**
     * Registered in the constructor and removed in release.
     */
    private LottieOnCompositionLoadedListener compositionListener = new LottieOnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(LottieComposition lottieComposition) {
            if(AdAnimationView.this.listener != null) {
                AdAnimationView.this.listener.onLoaded(lottieComposition);
            }
        }
    };

    private static final String TAG  = AdAnimationView.class.getSimpleName();

    public AdAnimationView(Context context) {
        this(context,null,0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback carries only visibility, so the stored focus supplies the other half of
        // the condition.
        updateShakeState(visibility,this.focused);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Playback resumes only when the window is focused and the view is VISIBLE; any other
        // combination pauses it.
        if(hasWindowFocus && getVisibility() == VISIBLE) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
        // Stored after resumeAnimation, which itself calls updateShakeState with the old focus
        // value; the call on the next line uses the new value and settles the final state.
        this.focused = hasWindowFocus;
        updateShakeState(getVisibility(),hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(this.focused && visibility == VISIBLE) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
        updateShakeState(visibility,this.focused);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback starts as soon as the view is attached, so the type and composition need to be
        // set before it is added to a window.
        playAnimation();
    }

    @Override
    public void cancelAnimation() {
        // For type 7 the only running motion is the shake animator, so that animator is cancelled
        // instead of Lottie playback.
        if(this.type == 7) {
            cancelShake();
        } else {
            try {
                super.cancelAnimation();
            } catch (Exception e) {
                Logger.error(TAG, "" + e.getMessage());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A rendering exception is logged and the frame is skipped rather than crashing the draw
        // pass.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage()+ "");
        }
    }

    public void setShakeManager(AnimatedContainer shakeManager) {
        this.shakeManager = shakeManager;
    }

    @Override
    public void pauseAnimation() {
        super.pauseAnimation();
        // Stops the container without clearing its active flag; only updateShakeState changes that
        // flag.
        if(shakeManager != null) {
            shakeManager.stop();
        }
    }

    @Override
    public void resumeAnimation() {
        super.resumeAnimation();
        // Rederives the shake state from the current visibility and the stored focus rather than
        // restarting it unconditionally.
        updateShakeState(getVisibility(),focused);
    }

    @Override
    public void loop(boolean loop) {
        try {
            super.loop(loop);
        } catch (Exception e) {
            Logger.error(TAG, "" + e.getMessage());
        }
    }

    @Override
    public void playAnimation() {
        if(this.type == 7) {
            startShake();
        } else {
            try {
                // Non-shake playback loops whatever loop() was set to before.
                loop(true);
                super.playAnimation();
            } catch (Exception e) {
                Logger.error(TAG, "" + e.getMessage());
            }
        }
    }

    public void setLottieAniationListener(LottieResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAnimation(String assetName) {
        try {
            super.setAnimation(assetName);
        } catch (Exception e) {
            Logger.error(TAG, "" + e.getMessage());
        }
    }

    /**
     * Mirrors the library's own task handling: clear the current composition, cancel any pending
     * loader, attach listeners, then store the task in the private compositionTask field. If a
     * reflective lookup throws, the exception is logged and the remaining steps are skipped.
     */
    public void setCompositionTask(LottieTask<LottieComposition> compositionTask) {
        try {
            Method setTaskMethod = LottieAnimationView.class.getDeclaredMethod("clearComposition");
            setTaskMethod.setAccessible(true);
            setTaskMethod.invoke(this);
            Method cancelTaskMethod = LottieAnimationView.class.getDeclaredMethod("cancelLoaderTask");
            cancelTaskMethod.setAccessible(true);
            cancelTaskMethod.invoke(this);
            currentTask = compositionTask;
            compositionTask.addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    // Guards against a result from a task that a later call has replaced.
                    if (currentTask == compositionTask) {
                        setComposition(result);
                    }
                }
            });
            compositionTask.addFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                    // Has no currentTask check, so a failure from a replaced task is still
                    // forwarded.
                    if (listener != null) {
                        listener.onFailed(result);
                    }
                }
            });
            Field compositionTaskField = LottieAnimationView.class.getDeclaredField("compositionTask");
            compositionTaskField.setAccessible(true);
            compositionTaskField.set(this, compositionTask);
        } catch (Exception e) {
            Logger.error(TAG, "" + e.getMessage());
        }
    }

    /**
     * When the window is focused and the view is VISIBLE, both the container and the shake
     * animator start; otherwise both stop. startShake and cancelShake do nothing unless the type
     * is 7.
     */
    public void updateShakeState(int visibility,boolean focuse) {
        if(focuse && visibility == VISIBLE) {
            if(this.shakeManager != null) {
                this.shakeManager.setActive(true);
                this.shakeManager.start();
            }
            startShake();
        } else {
            if(this.shakeManager != null) {
                this.shakeManager.setActive(false);
                this.shakeManager.stop();
            }
            cancelShake();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void startShake() {
        // A new animator is built only when none exists or the previous one is no longer running.
        if(this.type == 7 && (this.animator == null || !this.animator.isRunning())) {

            // Progress sweeps 0 to 0.15 in 800 ms and back, with infinite repeats, so only the
            // first 15 percent of the composition is ever shown.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F,0.15F);
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips values that arrive when the animator is not running.
                    if (animation.isRunning()) {
                        Object event = animation.getAnimatedValue();
                        if (event instanceof Float) {
                            AdAnimationView.this.setProgress((Float) event);
                        }
                    }
                }
            });
            this.animator = animator;
            animator.start();
        }
    }

    public void pauseShake() {
        if(this.type == 7 && this.animator != null) {
            this.animator.pause();
        }

    }

    public void resumeShake() {
        if(this.type == 7 && this.animator != null) {
            this.animator.resume();
        }

    }

    public void cancelShake() {
        if(this.type == 7 && this.animator != null) {
            this.animator.cancel();
        }

    }


     /**
      * The extension of adId, not of filePath, picks the loader: "a.json" reads JSON and "a.zip"
      * reads a zip. Any other extension, an empty argument or a missing file leaves the view
      * unchanged. The file name is passed as the task's cache key.
      */
     public void loadCompositionFromFile(String filePath,String adId) throws FileNotFoundException {
         if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(adId)) {
             return;
         }

         File file = new File(filePath);
         if(file.exists()) {
             if(adId.endsWith(".json")) {
                 setCompositionTask(LottieCompositionFactory.fromJsonInputStream(new FileInputStream(filePath),file.getName()));
             } else if(adId.endsWith(".zip")) {
                 setCompositionTask(LottieCompositionFactory.fromZipStream(new ZipInputStream(new FileInputStream(filePath)),file.getName()));
             }
         }
     }

    /**
     * Stops and drops the container, cancels the shake animator, cancels playback (for type 7 this
     * cancels the shake again) and unregisters the load listener; the result listener stays set.
     */
    public void release() {
        if(shakeManager != null) {
            shakeManager.stop();
            shakeManager = null;
        }
        cancelShake();
        cancelAnimation();
        removeLottieOnCompositionLoadedListener(compositionListener);
    }


    public AdAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every font family requested by a composition resolves to Typeface.DEFAULT, so text
        // layers need no font assets.
        setFontAssetDelegate(new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily) {
                return Typeface.DEFAULT;
            }
        });
        addLottieOnCompositionLoadedListener(compositionListener);
    }



}
