package org.brivirel.webviewfeature.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.io.IOException;

/**
 * The player of an InnerAudioContext, over the system MediaPlayer: setSrc loads and plays a
 * source; pause, stop and seek act on it. Its callback hears each state as a PlaybackStateCompat
 * (BUFFERING while loading, PLAYING, PAUSED, NONE once stopped, STOPPED once the source ended,
 * ERROR with the player's "what"; a finished seek carries "meta_seeked") and the source's duration
 * as metadata. Unless it mixes with other audio, it holds the audio focus while it plays.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    public interface Callback {
        void updatePlaybackState(PlaybackStateCompat state);

        void onMetadataChanged(MediaMetadataCompat metadata);
    }

    private static final String TAG = "WebAudioPlayer";

    private final AudioManager audioManager;
    private final Callback callback;
    private boolean mixWithOther;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private Uri currentUri;

    public AudioPlayer(Context context, Callback callback, boolean mixWithOther) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
        this.mixWithOther = mixWithOther;
    }

    public void setMixWithOther(boolean mixWithOther) {
        this.mixWithOther = mixWithOther;
    }

    /** Plays uri from its start (a paused source of the same uri resumes instead). */
    public void setSrc(Uri uri) {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying() && uri != null
                && uri.equals(currentUri)) {
            start();
            return;
        }
        release();
        currentUri = uri;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            mediaPlayer.setDataSource(uri.toString());
            report(PlaybackStateCompat.STATE_BUFFERING, null);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot play " + uri, e);
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            abandonFocus();
            report(PlaybackStateCompat.STATE_PAUSED, null);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            release();
            report(PlaybackStateCompat.STATE_NONE, null);
        }
    }

    /** Moves to millisecond of the source; the state after carries "meta_seeked". */
    public void seek(long millisecond) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) millisecond);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onMetadataChanged(new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mp.getDuration())
                .build());
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        abandonFocus();
        report(PlaybackStateCompat.STATE_STOPPED, null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        reportError(what);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Bundle extras = new Bundle();
        extras.putBoolean("meta_seeked", true);
        report(mp.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, extras);
    }

    private void start() {
        if (!mixWithOther) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        mediaPlayer.start();
        report(PlaybackStateCompat.STATE_PLAYING, null);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        abandonFocus();
    }

    private void abandonFocus() {
        if (!mixWithOther) {
            audioManager.abandonAudioFocus(null);
        }
    }

    private void reportError(int what) {
        Bundle extras = new Bundle();
        extras.putInt("what", what);
        report(PlaybackStateCompat.STATE_ERROR, extras);
    }

    private void report(int state, Bundle extras) {
        long position = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        if (extras != null) {
            builder.setExtras(extras);
        }
        callback.updatePlaybackState(builder.build());
    }
}
