/*
 * Wraps an AudioPlayer behind a command interface for one audio clip: play, pause, stop, seek,
 * source, volume, autoplay, loop and start time, with a listener for each event. Each public
 * command posts a message to a handler bound to the main looper, so the matching *Internal method
 * runs there whatever thread called it. Internal methods record the requested state in
 * targetState, fire their listener at once and drive the player. The player reports back through
 * updatePlaybackState and onMetadataChanged, which fire only the listeners not yet fired, keep
 * position and duration, and start or stop a 250 ms ticker for time updates.
 */
package org.brivirel.webviewfeature.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.brivirel.webviewapp.bridge.FeatureRegistry;

/**
 * Acts as the player's callback, so state changes reported by AudioPlayer come back into this same
 * object.
 */
public class InnerAudioContext implements FeatureRegistry.Feature2, AudioPlayer.Callback {
    private static final String TAG = "InnerAudioContext";
    private static final int MSG_INNER_PLAY = 1;
    private static final int MSG_INNER_PAUSE = 2;
    private static final int MSG_INNER_STOP = 3;
    private static final int MSG_INNER_SEEK = 4;
    private static final int MSG_INNER_DESTROY = 5;
    private static final int MSG_INNER_SET_START_TIME = 6;
    private static final int MSG_INNER_SET_AUTOPLAY = 7;
    private static final int MSG_INNER_SET_SRC = 8;
    private static final int MSG_INNER_SET_VOLUME = 9;
    private static final int MSG_INNER_RESET = 10;
    private final Context context;
    private AudioPlayer audioPlayer;
    private PlaybackStateCompat playbackState;
    private Uri currentUri;
    private Uri targetUri;
    private ScheduledExecutorService executorService;
    /**
     * State most recently requested by a command, as distinct from playbackState, the state the
     * player last reported; comparing the two decides whether a listener has already fired.
     */
    private int targetState = PlaybackStateCompat.STATE_NONE;
    private ScheduledFuture<?> scheduleFuture;
    /**
     * Duration in milliseconds, or -1 while the current source has reported no metadata.
     */
    private int duration = -1;
    /**
     * Position in milliseconds; the ticker thread and main-thread commands both write it.
     */
    private long currentTime;
    private boolean loop = false;
    /**
     * Last volume fraction given to setVolume, -1 until one is set; getVolume uses it to return
     * the exact fraction while the system volume still matches it.
     */
    private float volume = -1;
    /**
     * Lazily filled maximum of the music stream, -1 until first read.
     */
    private int maxVolume = -1;
    private boolean autoPlay = false;
    private long startTime = 0;
    private OnPlayListener playListener;
    private OnPauseListener pauseListener;
    private OnCanplayListener canplayListener;
    private OnEndedListener endedListener;
    private OnSeekListener seekListener;
    private OnErrorListener errorListener;
    private OnTimeUpdateListener timeUpdateListener;
    private OnStopListener stopListener;
    private OnSeekingListener seekingListener;
    private OnWaitingListener waitingListener;
    /**
     * True while the repeating time-update task is scheduled, meaning currentTime is already being
     * refreshed.
     */
    private boolean timeUpdating = false;
    private Handler handler;
    private boolean released = false;
    /**
     * Runs on the executor thread every 250 ms: recomputes the position from the last reported
     * state, then tells the time-update listener if playback is still going.
     */
    private final Runnable timeUpdateTask =
            new Runnable() {
                @Override
                public void run() {
                    updateCurrentTimeIfNeeded();
                    updateTimeListenerIfNeeded();
                }
            };

    public InnerAudioContext(Context context, boolean mixWithOther) {
        this.context = context;
        audioPlayer = new AudioPlayer(context, this, mixWithOther);
        // The handler is tied to the main looper, so every *Internal method runs on the main
        // thread in the order its message was posted.
        handler =
                new MainLooperHandler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        // The base dispatch runs first; it finds no callback or handleMessage
                        // override here, so the switch below does the real work.
                        super.dispatchMessage(msg);
                        switch (msg.what) {
                            case MSG_INNER_PLAY:
                                playInternal();
                                break;
                            case MSG_INNER_PAUSE:
                                pauseInternal();
                                break;
                            case MSG_INNER_STOP:
                                stopInternal();
                                break;
                            case MSG_INNER_SEEK:
                                if (msg.obj != null) {
                                    // obj holds a boxed Long from obtainMessage, so this cast
                                    // unboxes it; the null check only guards a missing payload.
                                    long millisecond = (long) msg.obj;
                                    // A user seek passes notify=true, so the seeking listener
                                    // fires; setStartTime passes false.
                                    seekInternal(millisecond, true);
                                } else {
                                    Log.e(TAG, "lack of param.");
                                }
                                break;
                            case MSG_INNER_DESTROY:
                                destroyInternal();
                                break;
                            case MSG_INNER_SET_START_TIME:
                                if (msg.obj != null) {
                                    long millisecond = (long) msg.obj;
                                    setStartTimeInternal(millisecond);
                                } else {
                                    Log.e(TAG, "lack of param.");
                                }
                                break;
                            case MSG_INNER_SET_AUTOPLAY:
                                if (msg.obj != null) {
                                    boolean autoplay = (boolean) msg.obj;
                                    setAutoPlayInternal(autoplay);
                                } else {
                                    Log.e(TAG, "lack of param.");
                                }
                                break;
                            case MSG_INNER_SET_SRC:
                                if (msg.obj != null) {
                                    Uri src = (Uri) msg.obj;
                                    setSrcInternal(src);
                                } else {
                                    Log.e(TAG, "lack of param.");
                                }
                                break;
                            case MSG_INNER_SET_VOLUME:
                                if (msg.obj != null) {
                                    float volume = (float) msg.obj;
                                    setVolumeInternal(volume);
                                } else {
                                    Log.e(TAG, "lack of param.");
                                }
                                break;
                            case MSG_INNER_RESET:
                                resetInternal();
                                break;
                            default:
                                break;
                        }
                    }
                };
    }

    @Override
    public String getName() {
        return "system.audio";
    }

    public void play() {
        Log.d(TAG, "play");
        // Removing any pending play first folds repeated calls made before the handler runs into a
        // single play.
        handler.removeMessages(MSG_INNER_PLAY);
        handler.sendEmptyMessage(MSG_INNER_PLAY);
    }

    private void playInternal() {
        Log.d(TAG, "innerPlay uri=" + targetUri + " playbackState=" + targetState);
        // No source has been set, so there is nothing to play and no state changes.
        if (targetUri == null) {
            Log.e(TAG, "innerPlay fail for no src");
            return;
        }
        // Acts only on a change of requested state, so a second play while already requested fires
        // onPlay only once.
        if (targetState != PlaybackStateCompat.STATE_PLAYING) {
            targetState = PlaybackStateCompat.STATE_PLAYING;
            Log.d(
                    TAG,
                    "playInternal uri="
                            + targetUri
                            + " playListener="
                            + (playListener != null));
            // The target source becomes current before resetCurrentTime, which compares the two.
            currentUri = targetUri;
            resetCurrentTime();
            if (playListener != null) {
                // onPlay fires here, before the player confirms; when the PLAYING report arrives
                // it matches targetState and is not announced again.
                playListener.onPlay();
            } else {
                Log.e(TAG, "innerPlay no OnPlayListener");
            }
            // Hands the source to the player even when it is unchanged; this is also how a loop
            // restarts the same clip.
            audioPlayer.setSrc(currentUri);
        } else {
            Log.d(TAG, "innerPlay in playing state.");
        }
    }

    public void pause() {
        Log.d(TAG, "pause");
        handler.removeMessages(MSG_INNER_PAUSE);
        handler.sendEmptyMessage(MSG_INNER_PAUSE);
    }

    private void pauseInternal() {
        Log.d(
                TAG,
                "innerPause uri="
                        + currentUri
                        + " playbackState="
                        + targetState
                        + " pauseListener="
                        + pauseListener);
        // Pause needs a source that has been played; before any play it is ignored.
        if (currentUri == null) {
            Log.e(TAG, "innerPause fail for no src");
            return;
        }
        if (targetState != PlaybackStateCompat.STATE_PAUSED) {
            targetState = PlaybackStateCompat.STATE_PAUSED;
            if (pauseListener != null) {
                pauseListener.onPause();
            }
            audioPlayer.pause();
        } else {
            Log.d(TAG, "innerPause in paused state.");
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        handler.removeMessages(MSG_INNER_STOP);
        handler.sendEmptyMessage(MSG_INNER_STOP);
    }

    private void stopInternal() {
        Log.d(
                TAG,
                "innerStop uri=" + currentUri + " playbackState=" + targetState +
                    " stopListener=" + (stopListener != null));
        // The time reset below always happens, even with no source, so a stop before any play
        // still zeroes the position.
        Uri uri = currentUri;
        stopTimeUpdate();
        currentTime = 0;
        if (uri == null) {
            Log.e(TAG, "innerPause fail for no src");
            return;
        }
        // Only a transition away from a non-idle state fires onStop and stops the player, so
        // repeated stops are quiet.
        if (targetState != PlaybackStateCompat.STATE_NONE) {
            targetState = PlaybackStateCompat.STATE_NONE;
            if (stopListener != null) {
                stopListener.onStop();
            }
            audioPlayer.stop();
        } else {
            Log.d(TAG, "innerStop in IDLE state.");
        }
    }

    public void seek(long millisecond) {
        Log.d(TAG, "seek");
        handler.removeMessages(MSG_INNER_SEEK);
        handler.obtainMessage(MSG_INNER_SEEK, millisecond).sendToTarget();
    }

    /**
     * Position is set optimistically to the target before the player confirms, and the ticker
     * stops until the next PLAYING report restarts it.
     */
    private void seekInternal(long millisecond, boolean notify) {
        Log.d(TAG, "innerSeek millisecond="
                + millisecond
                + " notify=" + notify
                + " seekingListener=" + (seekingListener != null));
        // A start-time seek passes notify=false so it does not raise onSeeking.
        if (notify && seekingListener != null) {
            seekingListener.onSeeking();
        } else {
            Log.e(TAG, "innerSeek no need to notify");
        }
        stopTimeUpdate();
        currentTime = millisecond;
        audioPlayer.seek(millisecond);
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        handler.removeMessages(MSG_INNER_DESTROY);
        handler.sendEmptyMessage(MSG_INNER_DESTROY);
    }

    private void destroyInternal() {
        Log.d(TAG, "innerDestroy");
        // Drops every pending command so nothing queued runs after destroy.
        handler.removeCallbacksAndMessages(null);
        stopInternal();
        if (executorService != null) {
            // shutdownNow cancels the running ticker; nulling the field lets scheduleTimeUpdate
            // create a fresh executor if playback starts again.
            executorService.shutdownNow();
            executorService = null;
        }
        // Only this path sets released; reset clears it.
        released = true;
    }

    public void setVolume(float volume) {
        Log.d(TAG, "setVolume " + volume);
        handler.removeMessages(MSG_INNER_SET_VOLUME);
        handler.obtainMessage(MSG_INNER_SET_VOLUME, volume).sendToTarget();
    }

    /**
     * Maps a fraction onto the music stream's integer steps: with maxVolume 15 and volume 0.5, 7.5
     * rounds to 8; a value of 1.4 gives 21 and is clamped to 15, and a negative value is clamped
     * to 0.
     */
    private void setVolumeInternal(float volume) {
        final AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (maxVolume == -1) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            Log.d(TAG, "innerSetVolume no need to getMaxVolume.");
        }
        Log.d(TAG, "innerSetVolume volume=" + volume +" MaxVolume=" + maxVolume);
        // The raw fraction is kept, unclamped, so getVolume can return it unchanged.
        this.volume = volume;
        int systemVolume = Math.round(volume * maxVolume);
        systemVolume = Math.max(0, Math.min(maxVolume, systemVolume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, 4);
    }

    public float getVolume() {
        final AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (maxVolume == -1) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            Log.d(TAG, "getVolume no need to getMaxVolume.");
        }
        float systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "getVolume MaxVolume=" + maxVolume + " systemVolume=" + systemVolume
                + " mVolume=" + volume);
        // If the stored fraction still rounds to the current system step, that fraction is
        // returned to keep its precision; with max 15, volume 0.5 and system step 8 this returns
        // 0.5 rather than 8/15.
        if (Math.abs(Math.round(volume * maxVolume) - systemVolume) < 1e-6) {
            return volume;
        }
        // Otherwise the system volume was changed elsewhere or never set here (volume -1 rounds to
        // -15), so the ratio of steps is used: step 10 of 15 gives about 0.667.
        return systemVolume / maxVolume;
    }

    public void setLoop(boolean loop) {
        Log.d(TAG, "setLoop " + loop);
        // Loop is read only when the player reports STATE_STOPPED, so it applies to the next
        // completion.
        this.loop = loop;
    }

    public boolean getLoop() {
        Log.d(TAG, "getLoop loop=" + loop);
        return loop;
    }

    /**
     * Returns the long start time widened to float.
     */
    public float getStartTime() {
        Log.d(TAG, "getStartTime " + startTime);
        return startTime;
    }

    public void setStartTime(long startTime) {
        Log.d(TAG, "setStartTime " + startTime);
        handler.removeMessages(MSG_INNER_SET_START_TIME);
        handler.obtainMessage(MSG_INNER_SET_START_TIME, startTime).sendToTarget();
    }

    private void setStartTimeInternal(long startTime) {
        Log.d(TAG, "innerSetStartTime " + startTime);
        // The start time is stored and the player is seeked to it at once, without raising
        // onSeeking.
        this.startTime = startTime;
        seekInternal(startTime, false);
    }

    public boolean getPaused() {
        Log.d(TAG, "getPaused " + targetState);
        // Uses the requested state, so any state other than PLAYING, including idle before any
        // play, counts as paused.
        return targetState != PlaybackStateCompat.STATE_PLAYING;
    }

    public void setAutoPlay(boolean autoPlay) {
        Log.d(TAG, "setAutoPlay " + autoPlay);
        handler.removeMessages(MSG_INNER_SET_AUTOPLAY);
        handler.obtainMessage(MSG_INNER_SET_AUTOPLAY, autoPlay).sendToTarget();
    }

    private void setAutoPlayInternal(boolean autoplay) {
        Log.d(TAG, "innerSetAutoPlay mAutoplay=" + autoPlay + " autoplay=" + autoplay);
        // Only a false-to-true change triggers play, and play still needs a source; a source set
        // later autoplays through setSrcInternal instead.
        if (!autoPlay && autoplay) {
            playInternal();
        } else {
            Log.d(TAG, "innerSetAutoPlay no need to play");
        }
        autoPlay = autoplay;
    }

    public boolean getAutoPlay() {
        Log.d(TAG, "getAutoPlay mAutoplay=" + autoPlay);
        return autoPlay;
    }

    /**
     * Seeks without notifying any listener; used to rewind to 0 after completion.
     */
    private void setCurrentTimeInternal(long currentTime) {
        Log.d(TAG, "innerSetCurrentTime " + currentTime);
        stopTimeUpdate();
        this.currentTime = currentTime;
        audioPlayer.seek(currentTime);
    }

    public void setMixWithOther(boolean mixWithOther) {
        Log.d(TAG, "setMixWithOther " + mixWithOther);
        audioPlayer.setMixWithOther(mixWithOther);
    }

    public long getCurrentTime() {
        Log.d(TAG, "getCurrentTime mTimeUpdating=" + timeUpdating);
        // While the ticker runs it keeps currentTime fresh, so only a stopped ticker needs a
        // recompute here.
        if (!timeUpdating) {
            updateCurrentTimeIfNeeded();
        } else {
            Log.d(TAG, "getCurrentTime no need to updateCurrentTime");
        }
        if (playbackState != null) {
            Log.d(TAG,
                    "getCurrentTime=" + currentTime + " Duration=" + duration + " State="
                            + playbackState.getState());
        } else {
            Log.d(TAG, "getCurrentTime=" + currentTime + " Duration=" + duration
                    + " State is null");
        }
        return currentTime;
    }

    public float getDuration() {
        Log.d(TAG, "getDuration mDuration=" + duration);
        return duration;
    }

    /**
     * True when nothing is current yet, or when the target is unset or differs from the current
     * source; two equal non-null URIs give false.
     */
    private boolean isSourceChanged() {
        return currentUri == null
                || targetUri != null && !targetUri.equals(currentUri)
                || targetUri == null && currentUri != null;
    }

    public void setSrc(Uri src) {
        Log.d(TAG, "setSrc " + src);
        handler.removeMessages(MSG_INNER_SET_SRC);
        handler.obtainMessage(MSG_INNER_SET_SRC, src).sendToTarget();
    }

    private void setSrcInternal(Uri src) {
        Log.d(TAG, "innerSetSrc " + src +
                " autoPlay=" + autoPlay);
        // Duration goes back to unknown until the new source reports metadata.
        duration = -1;
        // A null source stops playback and clears both URIs, so later play and pause calls are
        // ignored.
        if (src == null) {
            stopInternal();
            currentUri = null;
            targetUri = null;
        } else {
            // The old source is stopped before the new one is stored; with autoPlay set, play
            // starts the new one at once.
            stopInternal();
            targetUri = src;
            if (autoPlay) {
                playInternal();
            } else {
                Log.d(TAG, "innerSetSrc no need to autoplay.");
            }
        }
    }

    public Uri getSrc() {
        return targetUri;
    }

    private void resetCurrentTime() {
        Log.d(TAG,
                "innerResetCurrentTime mCurrentUri=" + currentUri + " mTargetUri=" + targetUri);
        // For a new source the position starts at zero; for a source that has already played to
        // its end (last report STOPPED) the player is rewound to 0; otherwise playback resumes
        // from where it is.
        if (isSourceChanged()) {
            Log.d(TAG, "innerResetCurrentTime stopTimeUpdate");
            stopTimeUpdate();
            currentTime = 0;
        } else if (playbackState != null
                && playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
            Log.d(TAG, "innerResetCurrentTime setCurrentTime 0");
            setCurrentTimeInternal(0);
        } else {
            Log.d(TAG, "innerResetCurrentTime do not set");
        }
    }

    public void reset() {
        Log.d(TAG, "reset");
        // Clears every pending command, including a queued destroy, before posting the reset.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_INNER_RESET);
    }

    private void resetInternal() {
        Log.d(TAG, "innerReset");
        // These setters post new messages rather than acting now, so the source, start time and
        // autoplay are cleared on later handler turns in that order, while loop and released
        // change immediately.
        setSrc(null);
        setStartTime(0);
        setAutoPlay(false);
        setLoop(false);
        released = false;
    }

    /**
     * 是否已经回收
     *
     * @return 是否回收
     */
    public boolean isReleased() {
        return released;
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat currentState) {
        // A null report is ignored and leaves playbackState unchanged.
        if (currentState == null) {
            Log.d(TAG, "updatePlaybackState currentState is null");
            return;
        }
        Log.d(TAG,
                "updatePlaybackState currentState=" + currentState.getState()
                        + " mTargetPlaybackState=" + targetState);
        Bundle extras = currentState.getExtras();
        // On pause the position is recomputed before playbackState is replaced, so the old PLAYING
        // state extrapolates right up to the pause.
        if (currentState.getState() == PlaybackStateCompat.STATE_PAUSED) {
            updateCurrentTimeIfNeeded();
        } else {
            Log.d(TAG, "updatePlaybackState no need to updateCurrentTime");
        }
        // Likewise, on completion a last onTimeUpdate is sent if the previous report was PLAYING,
        // before the ended handling below.
        if (currentState.getState() == PlaybackStateCompat.STATE_STOPPED) {
            updateTimeListenerIfNeeded();
        } else {
            Log.d(TAG, "updatePlaybackState no need to updateTimeListener ");
        }
        final boolean hasTargetStateChanged;
        // True when the player reached the state a command asked for, meaning that command already
        // fired its listener; false means the change came from the player side, so the listener
        // fires below.
        if (targetState == currentState.getState()) {
            Log.d(TAG, "updatePlaybackState hasTargetStateChanged true");
            hasTargetStateChanged = true;
        } else {
            Log.d(TAG, "updatePlaybackState hasTargetStateChanged false");
            hasTargetStateChanged = false;
        }
        // The player flags a finished seek with the boolean extra "meta_seeked"; any report
        // carrying it raises onSeek.
        if (extras != null
                && extras.getBoolean("meta_seeked", false)
                && seekListener != null) {
            Log.d(TAG, "updatePlaybackState onSeeked");
            seekListener.onSeek();
        } else {
            Log.d(TAG, "updatePlaybackState no OnSeekListener");
        }
        // The report is stored before the switch so the ticker and getCurrentTime read the new
        // state.
        playbackState = currentState;
        int state = currentState.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_BUFFERING:
                Log.d(TAG,
                        "handle STATE_BUFFERING bufferingListener=" + (waitingListener != null));
                if (waitingListener != null) {
                    waitingListener.onWaiting();
                } else {
                    Log.d(TAG, "updatePlaybackState on OnWaitingListener");
                }
                stopTimeUpdate();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                Log.d(
                        TAG,
                        "handle STATE_PLAYING playListener="
                                + (playListener != null)
                                + " onTimeUpdateListener="
                                + (timeUpdateListener != null));
                if (!hasTargetStateChanged && playListener != null) {
                    playListener.onPlay();
                } else {
                    Log.d(TAG, "updatePlaybackState on OnPlayListener");
                }
                if (timeUpdateListener != null) {
                    // The ticker starts only when someone listens; setOnTimeUpdateListener starts
                    // it later if a listener arrives mid-play.
                    scheduleTimeUpdate();
                } else {
                    Log.d(TAG, "updatePlaybackState no OnTimeUpdateListener");
                }
                // Playback started from the player side is adopted as the requested state, so a
                // later pause is not ignored.
                targetState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                Log.d(TAG,
                        "handle STATE_PAUSED pauseListener="
                                + (waitingListener != null));
                if (!hasTargetStateChanged && pauseListener != null) {
                    pauseListener.onPause();
                } else {
                    Log.d(TAG, "updatePlaybackState no OnPauseListener");
                }
                stopTimeUpdate();
                targetState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case PlaybackStateCompat.STATE_NONE:
                Log.d(TAG, "handle STATE_IDEL stopListener="
                        + (stopListener != null));
                if (!hasTargetStateChanged && stopListener != null) {
                    stopListener.onStop();
                } else {
                    Log.d(TAG, "updatePlaybackState no OnStopListener");
                }
                stopTimeUpdate();
                // The requested state returns to idle, so a following play is accepted.
                resetState();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                int errorCode = -1;
                if (extras != null) {
                    // Bundle.getInt yields 0 when "what" is absent; -1 is reported only when the
                    // report has no extras.
                    errorCode = extras.getInt("what");
                } else {
                    Log.d(TAG, "updatePlaybackState no extras");
                }
                Log.d(
                        TAG,
                        "handle STATE_ERROR errorCode="
                                + errorCode
                                + " errorListener="
                                + (errorListener != null));
                if (errorListener != null) {
                    errorListener.onError(errorCode);
                } else {
                    Log.d(TAG, "updatePlaybackState no OnErrorListener");
                }
                stopTimeUpdate();
                resetState();
                break;
            // STATE_STOPPED is treated as playback reaching its end, which fires onEnded.
            case PlaybackStateCompat.STATE_STOPPED:
                Log.d(TAG, "handle STATE_PLAYBACK_COMPLETED mLoop=" + loop
                        + " endedListener=" + (endedListener !=null));
                if (endedListener != null) {
                    endedListener.onEnded();
                } else {
                    Log.d(TAG, "updatePlaybackState no OnEnded Listener");
                }
                stopTimeUpdate();
                // Resetting to idle first lets playInternal pass its state check and restart the
                // same source when looping.
                resetState();
                if (loop) {
                    playInternal();
                } else {
                    Log.d(TAG, "updatePlaybackState do not loop");
                }
                break;
            // These two values are accepted without any action or log.
            case 32:
            case 64:
                break;
            default:
                Log.d(TAG, "Unhandled state " + currentState);
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metaData) {
        int duration;
        if (metaData != null) {
            // The metadata duration is in milliseconds and is narrowed to int; null metadata sets
            // duration to 0, not back to -1.
            duration = (int) metaData.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        } else {
            duration = 0;
            Log.d(TAG, " metaData is null");
        }
        this.duration = duration;
        // onCanplay fires on every metadata change, including null metadata.
        if (canplayListener != null) {
            canplayListener.onCanplay();
        } else {
            Log.d(TAG, "onMetadataChanged no OnCanplayListener");
        }
    }

    private void resetState() {
        targetState = PlaybackStateCompat.STATE_NONE;
    }

    private void scheduleTimeUpdate() {
        // Cancels any earlier task first so at most one repeating task runs.
        stopTimeUpdate();
        timeUpdating = true;
        Log.d(TAG,
                "scheduleTimeUpdate mExecutorService=" + (executorService != null));
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        } else {
            Log.d(TAG, "scheduleTimeUpdate ExecutorService exist");
        }
        // A shut-down executor cannot accept tasks, so scheduling is skipped; timeUpdating still
        // stays true.
        if (!executorService.isShutdown()) {
            Log.d(TAG, "scheduleTimeUpdate scheduelAtFixedRate");
            // Initial delay 0 gives an immediate update, then one every 250 ms.
            scheduleFuture = executorService
                    .scheduleAtFixedRate(timeUpdateTask, 0, 250, TimeUnit.MILLISECONDS);
        } else {
            Log.d(TAG, "scheduleTimeUpdate ExecutorService is shutdown.");
        }
    }

    private void updateCurrentTimeIfNeeded() {
        if (playbackState == null) {
            Log.d(TAG, "updateCurrentTimeIfNeeded mLastPlaybackState==null");
            return;
        }
        Log.d(TAG, "updateCurrentTimeIfNeeded lastState=" + playbackState.getState());
        // Extrapolates from the last report: position 10000 reported 2000 ms ago at speed 1.0
        // gives 12000, capped at a known duration such as 11000.
        long currentTime = playbackState.getPosition();
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // The elapsed time is narrowed to int before being used.
            final long timeDiff =
                    (int) (SystemClock.elapsedRealtime() -
                            playbackState.getLastPositionUpdateTime());
            currentTime = (long) (currentTime + timeDiff * playbackState.getPlaybackSpeed());
            // An unknown duration (-1) is reported as the current time
            this.currentTime = duration != -1 ? Math.min(currentTime, duration) : currentTime;
        } else if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
            // A completed clip reports its full duration, or -1 if it is still unknown.
            this.currentTime = duration;
        } else {
            Log.d(TAG, "updateCurrentTimeIfNeeded do not update");
        }
    }

    private void updateTimeListenerIfNeeded() {
        Log.d(TAG, "updateTimeListenerIfNeeded");
        // Time updates fire only while the last report was PLAYING, so ticks arriving after a
        // pause or stop do nothing.
        if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            Log.d(TAG,
                    "updateTimeListenerIfNeeded onTimeUpdateListener=null" + (timeUpdateListener
                            == null));
            if (timeUpdateListener != null) {
                timeUpdateListener.onTimeUpdate();
            } else {
                Log.d(TAG,
                        "updateTimeListenerIfNeeded no OnTimeUpdateListener");
            }
        } else {
            Log.d(TAG, "updateTimeListenerIfNeeded do not update");
        }
    }

    private void stopTimeUpdate() {
        Log.d(TAG, "stopTimeUpdate mScheduleFuture=null?" + (scheduleFuture == null));
        timeUpdating = false;
        if (scheduleFuture != null) {
            // cancel(true) may interrupt the ticker mid-run; the future is kept, and cancelling it
            // again later has no effect.
            scheduleFuture.cancel(true);
        } else {
            Log.d(TAG,
                    "stopTimeUpdate no ScheduleFuture");
        }
    }

    public void setOnPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setOnPauseListener(OnPauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setOnCanplayListener(OnCanplayListener canplayListener) {
        this.canplayListener = canplayListener;
    }

    public void setOnEndedListener(OnEndedListener endedListener) {
        this.endedListener = endedListener;
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        this.timeUpdateListener = listener;
        // Removing the listener stops the ticker; adding one during playback starts it now, since
        // the PLAYING report that would start it has already passed.
        if (timeUpdateListener == null) {
            Log.d(TAG, "setOnTimeUpdateListener stopTimeUpdate");
            stopTimeUpdate();
        } else if (playbackState != null
                && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            Log.d(TAG, "setOnTimeUpdateListener scheduleTimeUpdate");
            scheduleTimeUpdate();
        } else {
            Log.d(TAG, "setOnTimeUpdateListener do not set");
        }
    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setOnSeekingListener(OnSeekingListener seekingListener) {
        this.seekingListener = seekingListener;
    }

    public void setOnBufferingListener(OnWaitingListener waitingListener) {
        this.waitingListener = waitingListener;
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
        stopInternal();
        handler.removeCallbacksAndMessages(null);
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * One single-method interface per event; each is set through its own setter, and null means
     * that event is not reported.
     */
    interface OnPlayListener {
        void onPlay();
    }

    interface OnPauseListener {
        void onPause();
    }

    interface OnCanplayListener {
        void onCanplay();
    }

    interface OnEndedListener {
        void onEnded();
    }

    interface OnSeekListener {
        void onSeek();
    }

    interface OnErrorListener {
        void onError(int errorCode);
    }

    interface OnTimeUpdateListener {
        void onTimeUpdate();
    }

    interface OnStopListener {
        void onStop();
    }

    interface OnSeekingListener {
        void onSeeking();
    }

    interface OnWaitingListener {
        void onWaiting();
    }

    /**
     * Ties the handler to the main looper, so it works even when built on a thread without a
     * looper.
     */
    private static class MainLooperHandler extends Handler {
        public MainLooperHandler() {
            super(Looper.getMainLooper());
        }
    }
}
