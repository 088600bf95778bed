/*
 * Relays playback events from the player to three groups of listeners. The first group is the
 * single-slot IMediaPlayer callbacks, which are called straight away on the caller's thread. The
 * second is a player listener and a local proxy listener, and the third is a set of view
 * listeners; both are reached through a Handler. A posted delivery runs inline when already on the
 * handler's looper and is queued otherwise, so deliveries keep the order in which they were
 * posted. The controller also holds the playback state and flags for buffering, render start and a
 * held-back render start, which notifyInfo, notifySeekComplete and notifyStateChanged read and
 * update, and it forwards info, seek and error events to PlayerCore.
 */
package com.vivo.playersdk.player.base;

import android.os.Handler;
import android.os.Looper;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.core.PlayerCore;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class MediaStateController {
    private static final String TAG = "MediaStateControl";
    private IMediaPlayer mediaPlayer;
    protected PlayerCore playerCore;
    private Handler handler;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnExtendInfoListener extendInfoListener;
    private IMediaPlayer.OnBufferChangedListener bufferChangedListener;
    private IMediaPlayer.OnNetworkEventListener networkEventListener;
    private IPlayerListener playerListener;
    private ILocalProxyListener localProxyListener;
    /**
     * Set to the current time by an OPEN command; nonzero means the first STARTED after that open
     * has not yet been reported, and notifyStateChanged resets it to zero.
     */
    private long openTime = 0;
    /**
     * Set when RENDER_STARTED arrives while a pause is pending, so the render start can be
     * reported later.
     */
    protected boolean renderStartPending = false;
    private Constants.PlayerState state = Constants.PlayerState.IDLE;
    private boolean started = false;
    /**
     * Set when notifyInfo sees code 1003 and consumed by notifySeekComplete.
     */
    protected boolean renderStarted = false;
    /**
     * Set when notifyInfo sees code 1002; a held-back render start is reported only while this is
     * true.
     */
    protected boolean bufferingStarted = false;

    /**
     * A copy-on-write set, so iterating it never throws when listeners are added or removed
     * meanwhile, and adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<IPlayerViewListener> viewListeners;

    public MediaStateController(IMediaPlayer mediaPlayer, PlayerCore playerCore, Handler handler) {
        this.mediaPlayer = mediaPlayer;
        this.playerCore = playerCore;
        this.handler = handler;
        this.viewListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Clears only the three event flags; state, started, openTime and all listeners are kept.
     */
    public void reset() {
        bufferingStarted = false;
        renderStarted = false;
        renderStartPending = false;
    }

    public void notifyReleased() {
        LogEx.d(TAG, "onReleased this = " + this);
        // Each view listener gets its own posted callback, followed by the player listener's.
        Iterator iterator = this.viewListeners.iterator();

        while (iterator.hasNext()) {
            final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
            postRunnable(new Runnable() {
                public void run() {
                    customer.onReleased();
                }
            });
        }
        postRunnable(new Runnable() {
            public void run() {
                if (playerListener != null) {
                    playerListener.onReleased();
                }
            }
        });
    }

    public final void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
    }

    public final void notifySeekComplete() {
        if (playerCore != null) {
            playerCore.onSeekComplete();
            // A render start seen since the last seek is reported once as a seek render start and
            // then cleared, so a later seek without a new 1003 does not report it again.
            if (renderStarted) {
                playerCore.onSeekRenderStarted();
                renderStarted = false;
            }
        }
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(mediaPlayer);
        }
    }

    public void resetListeners() {
        // Clearing is posted rather than done inline, so callbacks already queued on the handler
        // run before the references are dropped; the 200 ms delayed BEGIN_PLAY callbacks hold
        // their listener directly and can still fire after the clear.
        postRunnable(new Runnable() {
            public void run() {
                LogEx.i(TAG, "resetListeners called");
                preparedListener = null;
                completionListener = null;
                bufferingUpdateListener = null;
                seekCompleteListener = null;
                videoSizeChangedListener = null;
                errorListener = null;
                infoListener = null;
                extendInfoListener = null;
                playerListener = null;
                networkEventListener = null;
                bufferChangedListener = null;
                localProxyListener = null;
                viewListeners.clear();
            }
        });
    }

    protected boolean isOnHandlerThread() {
        // True only when the calling thread's looper is the handler's looper.
        return this.handler.getLooper() == Looper.myLooper();
    }

    protected void notifyBufferingPercent(final int percent) {
        LogEx.d(TAG, "onBufferingUpdate,percent:" + percent);
        Iterator<IPlayerViewListener> iterator = this.viewListeners.iterator();

        while (iterator.hasNext()) {
            final IPlayerViewListener customer = iterator.next();

            this.postRunnable(new Runnable() {
                public void run() {
                    customer.onBufferingUpdate(percent);
                }
            });
        }

        this.postRunnable(new Runnable(){
            public void run() {
                if (playerListener != null) {
                    playerListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    public boolean isStarted() {
        return this.started;
    }

    public final void notifyCompletion() {
        if (this.completionListener != null) {
            this.completionListener.onCompletion(this.mediaPlayer);
        }
    }

    public Constants.PlayerState getState() {
        return this.state;
    }

    public void setState(Constants.PlayerState state) {
        this.state = state;
    }

    public void setOnNetworkEventListener(IMediaPlayer.OnNetworkEventListener listener) {
        this.networkEventListener = listener;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public final boolean notifyInfo(final int what, final int extra, Map<String, String> mediadata) {
        // The timestamp is taken now, so PlayerCore sees when the info arrived rather than when
        // the posted runnable ran.
        final long time = System.currentTimeMillis();
        this.postRunnable(new Runnable() {
            public void run() {
                playerCore.onInfo(what, extra, time);
            }
        });
        // Codes 1002 and 1003 only set flags here; every code is still passed on to the listeners.
        if (what == 1002) {
            bufferingStarted = true;
        } else if (what == 1003) {
            renderStarted = true;
        }
        if (infoListener != null){
            // The info listener is called twice: first the overload with the metadata map, then
            // the three-argument overload, whose boolean is returned; without a listener the
            // result is false.
            infoListener.onInfo(mediaPlayer, what, extra, mediadata);
            return infoListener.onInfo(mediaPlayer, what, extra);
        } else {
            return false;
        }
    }

    public void notifyBufferingSpeed(final long speed) {
        // The whole loop runs inside one posted runnable, so the view listener set is read when
        // the runnable runs, not when this method is called.
        this.postRunnable(new Runnable() {
            public void run() {
                Iterator iterator = MediaStateController.this.viewListeners.iterator();

                while (iterator.hasNext()) {
                    final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
                    customer.onBufferingSpeedUpdate(speed);
                }

                if (playerListener != null) {
                    playerListener.onBufferingSpeedUpdate(speed);
                }

            }
        });
    }

    public final void notifyBufferingUpdate(int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
        }
    }

    protected final boolean notifyBufferLevelChanged(Constants.BufferLevelState bufferState) {
        // Returns false when no buffer listener is set.
        return bufferChangedListener != null ? bufferChangedListener.onBufferLevelChanged(mediaPlayer, bufferState) : false;
    }

    public void notifyStateChanged(final Constants.PlayerState state) {
        LogEx.d(TAG, "onStateChanged:" + state + " this = " + this);
        // The state is recorded before the pause check, so getState reflects even a state that is
        // not reported.
        this.setState(state);
        // While a pause is pending, BEGIN_PLAY, RENDER_STARTED and STARTED reach no listener, not
        // even the local proxy. Example: with a pause pending, RENDER_STARTED sets
        // renderStartPending and returns; a later STARTED with no pause pending and
        // bufferingStarted set sends RENDER_STARTED to the player listener before STARTED.
        if (mediaPlayer.pendingPause() && (state == Constants.PlayerState.BEGIN_PLAY || state == Constants.PlayerState.RENDER_STARTED || state == Constants.PlayerState.STARTED)) {
            if (state == Constants.PlayerState.RENDER_STARTED) {
                this.renderStartPending = true;
            }

            return;
        }

        // A render start held back by a pending pause is reported once playback starts
        if (this.renderStartPending && Constants.PlayerState.STARTED == state && bufferingStarted) {
            postRunnable(new Runnable() {
                public void run() {
                    if (playerListener != null) {
                        playerListener.onStateChanged(Constants.PlayerState.RENDER_STARTED);
                    }
                }
            });
            this.renderStartPending = false;
        }
        // For the first STARTED after an OPEN command, view listeners receive BEGIN_PLAY 200 ms
        // later instead of STARTED, while the player listener gets STARTED at once; clearing
        // openTime sends later STARTED states down the else branch.
        if (Constants.PlayerState.STARTED == state && this.openTime != 0L) {
            Iterator iterator = this.viewListeners.iterator();

            while (iterator.hasNext()) {
                final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
                this.postRunnableDelayed(new Runnable() {
                    public void run() {
                        customer.onStateChanged(Constants.PlayerState.BEGIN_PLAY);
                    }
                }, 200);
            }
            postRunnable(new Runnable() {
                public void run() {
                    if (playerListener != null) {
                        playerListener.onStateChanged(state);
                    }
                }
            });
            this.openTime = 0L;
        } else {
            Iterator iterator = this.viewListeners.iterator();

            while (iterator.hasNext()) {
                final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
                postRunnable(new Runnable() {
                    public void run() {
                        customer.onStateChanged(state);
                    }
                });
            }
            postRunnable(new Runnable() {
                public void run() {
                    if (playerListener != null) {
                        playerListener.onStateChanged(state);
                    }
                }
            });
        }
        // The local proxy listener receives every state that passes the pause check.
        postRunnable(new Runnable() {
            public void run() {
                if (localProxyListener != null) {
                    localProxyListener.onStateChanged(state);
                }
            }
        });
    }

    public void notifyPlayingVideoSizeChanged(final int width, final int height) {
        LogEx.d(TAG, "onPlayingVideoSizeChanged,width:" + width + ",height:" + height + " this = " + this);
        this.postRunnable(new Runnable(){
            public void run() {
                if (playerListener != null) {
                    playerListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    public void removePlayerListener(final IPlayerListener listener) {
        // Removal is posted and clears the slot only if the same instance is still set, so a
        // listener assigned in between by setPlayerListener stays in place.
        this.postRunnable(new Runnable() {
            public void run() {
                if (listener == MediaStateController.this.playerListener) {
                    MediaStateController.this.playerListener = null;
                }
            }
        });
    }

    public void removeViewListener(IPlayerViewListener listener) {
        this.viewListeners.remove(listener);
    }

    public final boolean dispatchError(int errorType, int errorCode, Map<String, Object> cookie) {
        // Called synchronously; returns false when no error listener is set. notifyError is a
        // separate, posted path.
        return this.errorListener != null ? this.errorListener.onError(this.mediaPlayer, errorType, errorCode, cookie) : false;
    }

    public void notifyError(final int errorType, final String errorMsg, final Map<String, Object> cookie) {
        // PlayerCore is told first; then view listeners get the type and message, and the player
        // listener also gets the cookie.
        this.postRunnable(new Runnable() {
            public void run() {
                playerCore.onError();

                Iterator iterator = viewListeners.iterator();
                while (iterator.hasNext()) {
                    final IPlayerViewListener customer =
                            (IPlayerViewListener) iterator.next();
                    customer.onError(errorType, errorMsg);
                }

                if (playerListener != null) {
                    playerListener.onError(errorType, errorMsg, cookie);
                }
            }
        });
    }

    public void notifyViewVideoSizeChanged(final int width, final int height, final int texture_width, final float scaleFactorY) {
        // Reaches only the view listeners; the player listener hears about size changes through
        // notifyPlayingVideoSizeChanged.
        Iterator iterator = this.viewListeners.iterator();

        while (iterator.hasNext()) {
            final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
            this.postRunnable(new Runnable() {
                public void run() {
                    customer.onVideoSizeChanged(width, height, texture_width, scaleFactorY);
                }
            });
        }

    }

    public void notifyVideoSizeChanged(int width, int height) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height);
        }
    }

    public void notifyCmd(final Constants.PlayCMD cmd) {
        // Recording the open time lets notifyStateChanged replace the next STARTED with a delayed
        // BEGIN_PLAY for view listeners.
        if (Constants.PlayCMD.OPEN == cmd) {
            this.openTime = System.currentTimeMillis();
        }

        Iterator iterator = this.viewListeners.iterator();

        while (iterator.hasNext()) {
            final IPlayerViewListener customer = (IPlayerViewListener) iterator.next();
            this.postRunnable(new Runnable() {
                public void run() {
                    customer.onCmd(cmd);
                }
            });
        }

        this.postRunnable(new Runnable() {
            public void run() {
                if (playerListener != null) {
                    playerListener.onCmd(cmd);
                }
            }
        });
    }

    public void setPlayerListener(IPlayerListener listener) {
        // Assigns at once on the caller's thread, unlike setPlayerListenerDeferred, which posts
        // the assignment so it lands after callbacks already queued.
        this.playerListener = listener;
    }

    public void setPlayerListenerDeferred(final IPlayerListener listener, String key) {
        this.postRunnable(new Runnable() {
            public void run() {
                playerListener = listener;
            }
        });
    }

    public void addViewListener(IPlayerViewListener listener) {
        this.viewListeners.add(listener);
    }

    public void clearViewListeners() {
        this.viewListeners.clear();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnExtendInfoListener(IMediaPlayer.OnExtendInfoListener listener) {
        this.extendInfoListener = listener;
    }

    public void setOnBufferChangedListener(IMediaPlayer.OnBufferChangedListener listener) {
        this.bufferChangedListener = listener;
    }

    public void setLocalProxyListener(ILocalProxyListener listener) {
        this.localProxyListener = listener;
    }

    protected void postRunnable(Runnable runnable) {
        // A zero delay means the runnable either runs inline or is posted without delay.
        this.postRunnableDelayed(runnable, 0);
    }

    protected void postRunnableDelayed(Runnable runnable, int delayTime) {
        // A positive delay always posts, even on the handler thread. Otherwise, on the handler's
        // looper the runnable runs inside the caller's stack before this returns, and from any
        // other thread it is queued. Example: postRunnable called on the handler thread runs the
        // callback before postRunnable returns.
        if (delayTime > 0) {
            this.handler.postDelayed(runnable, (long) delayTime);
        } else if (this.isOnHandlerThread()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }

    }
}
