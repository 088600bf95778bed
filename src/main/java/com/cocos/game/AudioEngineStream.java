/*
 * Wraps a MediaPlayer that streams one audio URL and reports its progress to native code through
 * JNI callbacks. createAudioEngineStream builds the player, registers this object as its four
 * listeners and starts asynchronous preparation. Each player callback is posted to the game
 * runtime's JS thread before it touches shared fields. mPlayerState, mShouldPlay and mTimeToSeek
 * let play and seek requests that arrive before preparation or while not playing be deferred. Most
 * control methods catch any exception and switch the state to PLAYER_ERROR instead of throwing.
 */
package com.cocos.game;

import android.media.MediaPlayer;
import android.util.Log;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;

public class AudioEngineStream implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "AudioEngineStream";
    /**
     * STATE_* codes go to onExecuteAudioEngineStreamCallback; the PLAYER_* values below are only
     * held in mPlayerState.
     */
    private static final int STATE_OVER = 0x1;
    private static final int STATE_WAITING = 0x2;
    private static final int STATE_CANPLAY = 0x3;

    private static final int PLAYER_IDLE = 0x0;
    private static final int PLAYER_PREPARING = 0x1;
    private static final int PLAYER_PREPARED = 0x2;
    private static final int PLAYER_PLAYING = 0x3;
    private static final int PLAYER_PAUSED = 0x4;
    private static final int PLAYER_COMPLETED = 0x5;
    private static final int PLAYER_ERROR = -1;


    private int audioID = -1;
    private int buffered = 0;
    /**
     * Starts at 0, the same value as PLAYER_IDLE.
     */
    private int mPlayerState = 0;

    /**
     * Set when play or resume is requested; onPrepared consumes it and then clears it.
     */
    private boolean mShouldPlay;
    private boolean mPrepared;
    /**
     * Stored in seconds and applied only by play() once prepared; resume does not apply it.
     */
    private int mTimeToSeek;
    /**
     * Set by the factory and echoed in the prepared and error callbacks.
     */
    private int mPreloadIndex;
    private SafeMediaPlayer mediaPlayer;
    @Override
    public void onBufferingUpdate(MediaPlayer safeMediaPlayer,int percent) {
        GameRuntime.getInstance().runOnJsThread(new Runnable() {
            @Override
            public void run() {
                buffered = percent;
                try {
                    // STATE_WAITING is sent for every buffering update received while not playing,
                    // including while paused or prepared.
                    if (mPlayerState != PLAYER_PLAYING) {
                        JNI.onExecuteAudioEngineStreamCallback(audioID, STATE_WAITING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer safeMediaPlayer) {
        GameRuntime.getInstance().runOnJsThread(new Runnable() {
            @Override
            public void run() {
                // The field is written on the JS thread, which is also where the other callbacks
                // update it.
                mPlayerState = PLAYER_COMPLETED;
                JNI.onExecuteAudioEngineStreamCallback(audioID, STATE_OVER);
            }
        });
    }

    @Override
    public void onPrepared(final MediaPlayer safeMediaPlayer) {
        GameRuntime.getInstance().runOnJsThread(new Runnable() {
            @Override
            public void run() {
            try {
                mPlayerState = PLAYER_PREPARED;
                mPrepared = true;
                // mPrepared is already true here, so play() starts the player at once unless the
                // game is not in the foreground.
                if (mShouldPlay) {
                    play();
                }
                JNI.onExecuteAudioEngineStreamCallback(audioID, STATE_CANPLAY);
                // Receives mShouldPlay before the reset below, so native code learns whether a
                // play request was pending.
                JNI.onExecuteAudioEngineStreamPraparedCallback(mPreloadIndex, mPrepared, mShouldPlay, getDuration(), 0, "");
                mShouldPlay = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer safeMediaPlayer, int what, int extra) {
        GameRuntime.getInstance().runOnJsThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                String errorMessage;
                mPlayerState = PLAYER_ERROR;
                // Checks run in order, so extra == MEDIA_ERROR_TIMED_OUT with what ==
                // MEDIA_ERROR_SERVER_DIED yields 10001, not 10002. Codes that match no branch keep
                // errorCode -1.
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    errorMessage = "system error: timeout";
                    errorCode = 10001;
                } else if (extra == Integer.MIN_VALUE) {
                    errorMessage = "system error: not exit resource or format error";
                    errorCode = 10001;
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    errorMessage = "network error: server died";
                    errorCode = 10002;
                } else if (extra == -1005) {
                    errorMessage = "network error: connect server error";
                    errorCode = 10002;
                } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    errorMessage = "file error: read file error";
                    errorCode = 10003;
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    errorMessage = "file format error";
                    errorCode = 10004;
                } else {
                    errorMessage = "unknown error occurred";
                }
                JNI.onExecuteAudioEngineStreamErrorCallback(audioID, mPreloadIndex, errorCode, errorMessage);
            }
        });
        // Returning false tells MediaPlayer the error was not handled, so MediaPlayer then also
        // invokes onCompletion.
        return false;
    }

    public static AudioEngineStream createAudioEngineStream(String url, int index) {
        AudioEngineStream stream = new AudioEngineStream();
        stream.mPreloadIndex = index;
        try {
            // Listeners are registered before setDataSource and prepareAsync, so preparation and
            // error events are never missed.
            stream.mediaPlayer = new SafeMediaPlayer();
            stream.mediaPlayer.setOnErrorListener(stream);
            stream.mediaPlayer.setOnPreparedListener(stream);
            stream.mediaPlayer.setOnCompletionListener(stream);
            stream.mediaPlayer.setOnBufferingUpdateListener(stream);

            stream.mediaPlayer.setDataSource(url);
            stream.mediaPlayer.prepareAsync();
            stream.mPlayerState = PLAYER_PREPARING;
            HttpConfig.get().reportNetwork(TAG, url);
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: ", e);
            // The stream is still returned on failure, and reportNetwork is skipped because it
            // comes after the failing call.
            stream.mPlayerState = PLAYER_ERROR;
        }
        return stream;
    }

    public void removeAudioEngineStream() {
        try {
            this.mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if release throws; later calls on this stream then fail on the null player
            // and are caught.
            mediaPlayer = null;
        }
    }

    public void play() {
        // When not in the foreground, the request is dropped entirely and mShouldPlay is not set.
        if(!GameRuntime.getInstance().isGameFrontRunning()) { // 游戏不在前台时不播放
            return;
        }
        if (!this.mPrepared) {
            mShouldPlay = true;
        } else {
            try {
                mPlayerState = PLAYER_PLAYING;
                this.mediaPlayer.start();
                if (this.mTimeToSeek > 0) {
                    // Converts the deferred seconds to milliseconds, so 3 becomes 3000; a deferred
                    // value of 0 is never applied.
                    this.mediaPlayer.seekTo(this.mTimeToSeek * 1000);
                    this.mTimeToSeek = 0;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mPlayerState = PLAYER_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                mPlayerState = PLAYER_ERROR;
            }
        }
    }

    public void stop() {
        mShouldPlay = false;
        try {
            mPlayerState = PLAYER_IDLE;
            this.mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public void pause() {
        mShouldPlay = false;
        try {
            mPlayerState = PLAYER_PAUSED;
            this.mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public void resume() {
        mShouldPlay = true;
        try {
            // Skips start() when the state is already PLAYING, so repeated resume calls do not
            // restart playback.
            if(mPlayerState != PLAYER_PLAYING) {
                this.mediaPlayer.start();
                mPlayerState = PLAYER_PLAYING;
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public void setVolume(float volume) {
        try {
            this.mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public void setLoop(boolean loop) {
        try {
            this.mediaPlayer.setLooping(loop);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public void setCurrentTime(int timeToSeek) {
        try {
            // The seek is only applied immediately while playing; otherwise it waits for the next
            // play() after preparation.
            if(mPlayerState != PLAYER_PLAYING) {
                this.mTimeToSeek = timeToSeek;
            } else {
                this.mediaPlayer.seekTo(timeToSeek * 1000);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
    }

    public float getCurrentTime() {
        float currentTime = 0;
        try {
            currentTime = this.mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
        // Converts milliseconds to seconds, so 2500 becomes 2.5; on failure it returns 0.
        return currentTime / 1000.0f;
    }

    public float getDuration() {
        float duration = 0;
        try {
            duration = this.mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayerState = PLAYER_ERROR;
        }
        return duration / 1000.0f;
    }

    public float getBuffered() {
        // Converts the last reported percentage, so 75 becomes 0.75.
        return buffered / 100.0f;
    }

    public void setAudioID(int id) {
        this.audioID = id;
    }

    public int getAudioID() {
        return audioID;
    }

    public int getPreloadIndex() {
        return mPreloadIndex;
    }

    public int getPrepared() {
        // Returns the flag as 1 or 0 rather than a boolean.
        return mPrepared ? 1 : 0;
    }
}
