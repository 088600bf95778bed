/*
 * Fades an overlay alpha with an ObjectAnimator on an int property. start fades from 0 up to the
 * owner's pressAlpha, and exit fades back to 0 and marks the effect finished when that fade ends.
 * Every alpha step invalidates the owning ClickSelectorDrawable, whose draw calls back into draw
 * or drawRounded to paint the owner's bounds at that alpha. Duration and interpolator come from
 * animType, then a custom duration, then defaults. A release within 100 ms of start delays the
 * fade-out until 100 ms have passed.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.RoundRectPathUtils;

import java.util.ArrayList;

public class OpacityClickEffect extends ClickEffect {
    
    /**
     * Current overlay alpha, between 0 and the owner's pressAlpha, written only through
     * OPACITY_PROPERTY.
     */
    private int alpha = 0;
    private int enterDuration = 0;
    private int exitDuration = 0;
    private int animType = 0;
    private PathInterpolator enterInterpolator,exitInterpolator;
    /**
     * Each enter and exit clears the list before adding its own animator, so it holds at most one.
     */
    private ArrayList<Animator> animators = new ArrayList<>();
    /**
     * Attached only to exit animators, so only a finished fade-out sets finished. cancel ends an
     * exit animator with the listener still attached, which also sets it.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            OpacityClickEffect.this.finished = true;
            OpacityClickEffect.this.removeFinishedAnimators();
        }
    };
    private static final PathInterpolator enterInterpolatorDefault,exitInterpolatorDefault;
    /**
     * Each value written through setValue stores the alpha and invalidates the owner; get returns
     * the stored alpha.
     */
    private static final OpacityProperty<OpacityClickEffect> OPACITY_PROPERTY = new OpacityProperty<OpacityClickEffect>("opacity") {

        @Override
        public void setValue(OpacityClickEffect object,int value) {
            object.alpha = value;
            object.onAlphaChanged();
        }

        @Override
        public Integer get(OpacityClickEffect object) {
            return object.alpha;
        }
    };

    static {
        enterInterpolatorDefault = new PathInterpolator(0.33f, 0f,0.67f, 1f);
        exitInterpolatorDefault = new PathInterpolator(0.33f, 0f,0.67f, 1f);
    }

    public OpacityClickEffect(ClickSelectorDrawable owner, boolean animateEnabled) {
        super(owner);
    }

    @Override
    public void start() {
		// Recorded so getStartDelay can measure how long the press lasted.
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.animateEnter();
    }

    @Override
    public void exit() {
        this.animateExit();
    }

    /**
     * end jumps each animator to its final value: pressAlpha for an enter, 0 for an exit.
     */
    @Override
    public void cancel() {
        for (int i = 0; i < this.animators.size(); i++) {
            this.animators.get(i).end();
        }
        this.animators.clear();
    }

    private void animateEnter() {
        // Previous animators lose the listener before cancelling, so a stopped fade-out cannot
        // mark this effect finished.
        for (int i = 0; i < this.animators.size(); i++) {
            this.animators.get(i).removeListener(this.animatorListener);
            this.animators.get(i).cancel();
        }
        this.animators.clear();

        // Read once here, so a later setPressColor does not change a running fade.
        int pressAlpha = owner.getPressAlpha();

        ObjectAnimator opacityAnimator = ObjectAnimator.ofInt(this, OPACITY_PROPERTY,0, pressAlpha);
        configureAnimator(opacityAnimator,animType,enterDuration,enterInterpolator,true);

        opacityAnimator.start();
        this.animators.add(opacityAnimator);
    }

    private void animateExit() {
        // Ending rather than cancelling the enter fade snaps alpha to pressAlpha, which is where
        // the fade-out begins.
        for (int i = 0; i < this.animators.size(); i++) {
            this.animators.get(i).removeListener(this.animatorListener);
            this.animators.get(i).end();
        }
        this.animators.clear();
        int pressAlpha = owner.getPressAlpha();
        ObjectAnimator opacityAnimator = ObjectAnimator.ofInt(this, OPACITY_PROPERTY, pressAlpha, 0);
        configureAnimator(opacityAnimator,animType,exitDuration,exitInterpolator,false);
        opacityAnimator.addListener(this.animatorListener);
        // Example: a release 40 ms after start gives a 60 ms delay; a release at 150 ms gives
        // none.
        opacityAnimator.setStartDelay(this.getStartDelay());
        opacityAnimator.start();
        this.animators.add(opacityAnimator);
    }

    /**
     * mode is true for enter. animType 1 uses the default durations, 2 a fixed 150 ms, and any
     * other positive type only logs and leaves the animator's own duration. Otherwise a positive
     * customDuration wins, else the defaults. A non-null custom interpolator overrides the mode
     * default.
     */
    private void configureAnimator(ObjectAnimator opacityAnimator,int customType,int customDuration,PathInterpolator customInterpolator,boolean mode){
        DebugLog.logDebug("VivoSelectorOpacity", "customType = " + customType + ";customDuration = " + customDuration + ";mode = " + mode);
        if(customType > 0) {//模块策略配置优先
            switch (customType) {
                case 1:
                    setAnimatorDuration(opacityAnimator, mode);
                    break;
                case 2:
                    opacityAnimator.setDuration(150);
                    break;
                default:
                    DebugLog.logDebug("VivoSelectorOpacity", "模块type传参错误");
                    break;
            }
        }else if(customDuration > 0){//自定义配置
            opacityAnimator.setDuration(customDuration);
        } else {//默认时长
            setAnimatorDuration(opacityAnimator, mode);
        }

        if(customInterpolator != null){
            DebugLog.logDebug("VivoSelectorOpacity", "customInterpolator");
            opacityAnimator.setInterpolator(customInterpolator);
        }else if(mode){
            opacityAnimator.setInterpolator(enterInterpolatorDefault);
        }else {//默认配置
            opacityAnimator.setInterpolator(exitInterpolatorDefault);
        }
    }

    /**
     * 60 ms to fade in, 300 ms to fade out.
     */
    private void setAnimatorDuration(ObjectAnimator opacityAnimator,boolean mode){
        if(mode){
            opacityAnimator.setDuration(60);
        }else {
            opacityAnimator.setDuration(300);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
		// Stopped animators are pruned before painting the full owner bounds.
		this.removeFinishedAnimators();
		this.drawRect(canvas, paint);
    }

    @Override
    public void drawRounded(int shapeType,int radius,Canvas canvas, Paint paint) {
        this.removeFinishedAnimators();
        this.drawRoundedRect(shapeType,radius,canvas, paint);

    }

    private void drawRect(Canvas canvas, Paint paint) {
        // Replaces the alpha of the color getPaint set, so at the peak the paint matches the
        // pressed color's own alpha.
        paint.setAlpha(this.alpha);
        canvas.drawRect(this.owner.getBounds(), paint);
    }
    /**
     * Builds a new path from the owner's bounds on every frame; types other than 1 to 3 get no
     * rounded corners.
     */
    private void drawRoundedRect(int shapeType,int radius,Canvas canvas, Paint paint) {
        Path path;
        paint.setAlpha(alpha);
        RectF bounds = new RectF(this.owner.getBounds());

        if (shapeType == 1) {
            path = RoundRectPathUtils.getG2RoundCornerPath(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, true, true, true, true);
        } else if (shapeType == 2) {
            path = RoundRectPathUtils.getG2RoundCornerPath(bounds.left, bounds.top, bounds.right, bounds.bottom, radius,true, true, false, false);
        } else if (shapeType == 3) {
            path = RoundRectPathUtils.getG2RoundCornerPath(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, false, false, true, true);
        } else{
            path = RoundRectPathUtils.getG2RoundCornerPath(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, false, false, false, false);
        }

        DebugLog.log("path " + path);
        canvas.drawPath(path, paint);
    }

    private long getStartDelay() {
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        // Zero elapsed time, or 100 ms and more, gives no delay.
        return elapsed > 0L && elapsed < 100L ? 100L - elapsed : 0L;
    }

    /**
     * Walks backwards so removals do not shift indices not yet visited; isStarted is false once an
     * animator has ended or been cancelled.
     */
    private void removeFinishedAnimators() {
        if (!animators.isEmpty()) {
            for (int index = this.animators.size() - 1; index >= 0; --index) {
                Animator animator = animators.get(index);
                if (!animator.isStarted()) {
                    animators.remove(index);
                }
            }
        }

    }

    private void onAlphaChanged() {
        this.invalidateOwner();
    }

    private void invalidateTarget() {
        this.invalidateOwner();
    }


    @Override
    protected void invalidateEffect() {
        this.invalidateTarget();
    }


    public void setEnterDuration(int enterDuration) {
        this.enterDuration = enterDuration;
    }

    public void setExitDuration(int exitDuration) {
        this.exitDuration = exitDuration;
    }

    public void setEnterInterpolator(PathInterpolator enterInterpolator) {
        this.enterInterpolator = enterInterpolator;
    }

    public void setExitInterpolator(PathInterpolator exitInterpolator) {
        this.exitInterpolator = exitInterpolator;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

}
