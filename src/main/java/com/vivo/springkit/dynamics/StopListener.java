package com.vivo.springkit.dynamics;

import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

/**
 * Base of the frame-driven animations: runs on the Choreographer of the calling thread, tells update
 * listeners the value and velocity on each frame and end listeners once when it stops or is
 * cancelled.
 */
public abstract class StopListener implements Choreographer.FrameCallback {

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(StopListener animation, float value, float velocity);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(StopListener animation, boolean canceled, float value, float velocity);
    }

    /** A float property of a view that an animation moves. */
    public abstract static class ViewProperty {
        public abstract float getValue(View view);

        public abstract void setValue(View view, float value);
    }

    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    protected float value;
    protected float velocity;
    private boolean running;
    private long lastFrameTime;
    private final ArrayList<OnAnimationUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<OnAnimationEndListener> endListeners = new ArrayList<>();

    public StopListener setStartVelocity(float startVelocity) {
        velocity = startVelocity;
        return this;
    }

    public StopListener addUpdateListener(OnAnimationUpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return this;
    }

    public StopListener addEndListener(OnAnimationEndListener listener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Animations may only be started on a looper thread");
        }
        if (running) {
            return;
        }
        value = getStartValue();
        running = true;
        lastFrameTime = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void cancel() {
        if (running) {
            end(true);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        if (lastFrameTime == 0) {
            lastFrameTime = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        long deltaMs = (frameTimeNanos - lastFrameTime) / 1000000L;
        lastFrameTime = frameTimeNanos;
        boolean finished = updateValueAndVelocity(deltaMs);
        setCurrentValue(value);
        for (int i = 0; i < updateListeners.size(); i++) {
            updateListeners.get(i).onAnimationUpdate(this, value, velocity);
        }
        if (!running) {
            return;
        }
        if (finished) {
            end(false);
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    private void end(boolean canceled) {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
        lastFrameTime = 0;
        for (int i = 0; i < endListeners.size(); i++) {
            endListeners.get(i).onAnimationEnd(this, canceled, value, velocity);
        }
    }

    protected abstract float getStartValue();

    protected abstract void setCurrentValue(float value);

    /** Advances value and velocity by deltaMs; true once the animation has come to rest. */
    protected abstract boolean updateValueAndVelocity(long deltaMs);
}
