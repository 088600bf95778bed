/*
 * A GLTextureView that draws into a Surface handed in from outside, drives an OffscreenRender and
 * passes touch input to the Cocos natives. Each touch is copied out of its MotionEvent and queued
 * through queueEvent. runOnJsThread uses the same queue, so input and script work run in the order
 * they were posted. During touch moves the view can switch render modes and use TouchMoveTask to
 * go back to mode 1 once moves stop. Surface resizes and destruction are guarded by a watchdog on
 * a background handler thread, which kills the process if the superclass call has not returned
 * within the timeout.
 */
package com.vivo.hybrid.game.plugin.offscreen.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;

import com.vivo.hybrid.game.jsruntime.JsThreadExecutor;
import com.vivo.hybrid.game.plugin.egl.GLTextureView;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.utils.ProcessUtils2;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class OffscreenGLTextureView extends GLTextureView implements JsThreadExecutor {
    private boolean mStopHandleTouchAndKeyEvents = false;

    private OffscreenRender mOffscreenRender;

    private Surface mSurface;

    /**
     * Set when a renderer is installed or the view resumes. onPause uses it to request one extra
     * render only on the first pause after running.
     */
    private boolean mIsGameResume;

    /**
     * Event time of the latest move; TouchMoveTask compares against it to tell whether newer moves
     * have arrived.
     */
    private long mCurrentTouchTime;
    private boolean mIsMove = false;
    // 是否需要优化touchMove
    private boolean mShouldOptimizeTouch = false;

    /**
     * Runs the watchdog tasks. onSurfaceTextureDestroyed quits its looper and nulls it, and
     * ensureTimerHandler recreates it on next use.
     */
    private Handler mHandler;

    private static final int DEFAULT_GL_DESTROYED_TIMEOUT_IN_MILLISECS = 4000;
    private static final int DEFAULT_GL_CHANGED_TIMEOUT_IN_MILLISECS = 4000;

    private volatile boolean mGltimeouton = true;
    /**
     * -1 means unset; the first guarded callback replaces it with 4000 ms, and that value then
     * serves both guards.
     */
    private volatile int mGltimeoutinmillisecs = -1;
    /**
     * Volatile because the watchdog tasks read these flags on the timer thread while the surface
     * callbacks write them on another thread.
     */
    private volatile boolean mSurfaceDestroyedFinished;
    private volatile boolean mSurfaceChangedFinished;
    private SurfaceDestroyedTimeoutTask mDestroyTaskOnSurfaceDestroyed = new SurfaceDestroyedTimeoutTask();
    private SurfaceChangedTimeoutTask  mDestroyTaskOnSurfaceChanged   = new SurfaceChangedTimeoutTask();

    public OffscreenGLTextureView(final Surface surface, Context context) {
        this(context, null);
        mSurface = surface;
    }

    public OffscreenGLTextureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
        setEGLConfigChooser(new OffscreenConfigChooser(new int[] {
                8, 8, 8, 8, 24, 8
        }));
        // The timer thread starts at construction so the watchdog can be posted from the first
        // surface callback.
        HandlerThread handlerThread = new HandlerThread("gamegl-timer", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Marks the game as running so the first onPause issues its extra requestRender.
     */
    public void setGameRender(OffscreenRender renderer) {
        mIsGameResume = true;
        setRenderer(renderer);
        mOffscreenRender = renderer;
    }

    public void setShouldOptimizeTouch(boolean shouldOptimizeTouch) {
        mShouldOptimizeTouch = shouldOptimizeTouch;
    }

    public Object getSurface() {
        return mSurface;
    }

    public void setSurface(Surface surface) {
        this.mSurface = surface;
    }

    @Override
    public void onPause() {
        // Switches to render mode 0. Only if the game was running does it ask for one more frame;
        // the flag is then cleared, so repeated pauses make no further requests.
        setRenderMode(0);
        if (mIsGameResume) {
            requestRender();
        }
        mIsGameResume = false;
    }

    @Override
    public void onResume() {
        // Resumes the base view first, then restores mode 1, the same mode TouchMoveTask returns
        // to.
        super.onResume();
        mIsGameResume = true;
        setRenderMode(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isInEditMode();
    }

    @Override
    public void runOnJsThread(Runnable runnable, boolean isJSEngineThread) {
        queueEvent(runnable);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Ids and coordinates are copied into arrays and final locals before queuing, because the
        // MotionEvent is only valid during this call and the runnables run later.
        final int pointerNumber = motionEvent.getPointerCount();
        final int[] idArray = new int[pointerNumber];
        final float[] xArray = new float[pointerNumber];
        final float[] yArray = new float[pointerNumber];
        for (int i = 0; i < pointerNumber; i++) {
            idArray[i] = motionEvent.getPointerId(i);
            xArray[i] = motionEvent.getX(i);
            yArray[i] = motionEvent.getY(i);
        }
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP: {
                // Shifting the action by ACTION_POINTER_INDEX_SHIFT gives the index of the pointer
                // that changed. For example, action 0x0106 (pointer up at index 1) gives 1, so the
                // second pointer's id and position are sent.
                final int indexPinterUp = (motionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                final int id = motionEvent.getPointerId(indexPinterUp);
                final float x = motionEvent.getX(indexPinterUp);
                final float y = motionEvent.getY(indexPinterUp);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
                    }
                });
            }
            break;
            case MotionEvent.ACTION_UP: {
                // When the last pointer lifts, it is at index 0.
                final int id = motionEvent.getPointerId(0);
                final float x = xArray[0];
                final float y = yArray[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
                    }
                });
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // While touch handling is stopped, new presses are consumed without reaching the
                // game, but releases still get through so that earlier presses can end.
                if (mStopHandleTouchAndKeyEvents) {
                    return true;
                }
                final int indexPointerDown = (motionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                final int id = motionEvent.getPointerId(indexPointerDown);
                final float x = motionEvent.getX(indexPointerDown);
                final float y = motionEvent.getY(indexPointerDown);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                    }
                });
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                if (mStopHandleTouchAndKeyEvents) {
                    return true;
                }
                final int id = motionEvent.getPointerId(0);
                final float x = xArray[0];
                final float y = yArray[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                    }
                });
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (mShouldOptimizeTouch) {
                    setRenderMode(0);
                    // sAnimationInterval is in nanoseconds, so this gives two frame intervals in
                    // milliseconds; an interval of 16,666,666 ns yields a 33 ms delay.
                    long delay = GameRender.sAnimationInterval * 2 / 1000000;
                    mCurrentTouchTime = motionEvent.getEventTime();
                    // Each move posts a task tagged with its own event time; only the task from
                    // the last move finds mCurrentTouchTime unchanged.
                    postDelayed(new TouchMoveTask(mCurrentTouchTime), delay);
                }

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesMove(idArray, xArray, yArray);
                        // While moves keep arriving, each processed move asks for a frame
                        // explicitly.
                        if (mIsMove && mShouldOptimizeTouch) {
                            requestRender();
                        }
                    }
                });
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesCancel(idArray, xArray, yArray);
                    }
                });
            }
            break;
        }
        // Every event is reported as consumed, including action types not handled above.
        return true;
    }

    private class TouchMoveTask implements Runnable {
        private long touchTime;

        public TouchMoveTask(long touchTime) {
            this.touchTime = touchTime;
        }

        @Override
        public void run() {
            // If a newer move arrived within the delay, moves are still streaming. Otherwise the
            // gesture has paused, and mode 1 is restored.
            if (mCurrentTouchTime != touchTime) {
                mIsMove = true;
            } else {
                mIsMove = false;
                setRenderMode(1);
            }
        }
    }

    private class SurfaceDestroyedTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceDestroyedFinished) {
                // Fires only if the superclass destroy call is still running when the timeout
                // expires; the whole process is then killed instead of waiting.
                ProcessUtils2.killProcess(android.os.Process.myPid());
            }
        }
    }

    private class SurfaceChangedTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceChangedFinished) {
                ProcessUtils2.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Needed because onSurfaceTextureDestroyed quits and drops the handler; a later resize or
     * destroy then gets a fresh timer thread.
     */
    private void ensureTimerHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("gamegl-timer", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_DESTROYED_TIMEOUT_IN_MILLISECS;
        }
        ensureTimerHandler();

        boolean result = false;

        // The watchdog is posted just before the blocking superclass call and removed right after
        // it. It therefore fires only if that call takes longer than mGltimeoutinmillisecs, which
        // is 4000 ms by default.
        if (mGltimeouton) {
            mSurfaceDestroyedFinished = false;

            mHandler.postDelayed(mDestroyTaskOnSurfaceDestroyed, mGltimeoutinmillisecs);
            result = super.onSurfaceTextureDestroyed(surface);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceDestroyed);

            mSurfaceDestroyedFinished = true;
        } else {
            result = super.onSurfaceTextureDestroyed(surface);
        }

        // The timer thread ends with every destroy, and its looper is quit even when the watchdog
        // was off.
        mHandler.getLooper().quit();
        mHandler = null;

        return result;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        if (mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_CHANGED_TIMEOUT_IN_MILLISECS;
        }
        ensureTimerHandler();
        if (mGltimeouton) {
            mSurfaceChangedFinished = false;

            // Same guard as on destroy, but here the handler thread is kept alive afterwards.
            mHandler.postDelayed(mDestroyTaskOnSurfaceChanged, mGltimeoutinmillisecs);
            super.onSurfaceTextureSizeChanged(surface, width, height);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceChanged);

            mSurfaceChangedFinished = true;
        } else {
            super.onSurfaceTextureSizeChanged(surface, width, height);
        }

    }
}
