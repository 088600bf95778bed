package com.vivo.playersdk.player.custom;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.vivo.playersdk.common.Constants;

/**
 * ExoPlayer's default load control with a buffer range the player can change while it plays,
 * a switch that stops loading, and a listener told when the buffer falls below the range
 * (LOW) or fills it (HIGH).
 */
public class CustomLoadControl extends DefaultLoadControl {

    public interface BufferChangedListener {
        void onBufferLevelChanged(Constants.BufferLevelState levelState);
    }

    /** Buffer the player keeps at a bitrate where the default allocation would overflow. */
    private static final long TARGET_BUFFER_BYTES = (long) DEFAULT_VIDEO_BUFFER_SIZE;

    private volatile long minBufferUs = C.msToUs(DEFAULT_MIN_BUFFER_MS);
    private volatile long maxBufferUs = C.msToUs(DEFAULT_MAX_BUFFER_MS);
    private volatile long bitrateMaxBufferUs = Long.MAX_VALUE;
    private volatile boolean allowBuffering = true;
    private BufferChangedListener listener;
    private Constants.BufferLevelState level;
    private boolean loading = true;

    public void setBufferChangedListener(BufferChangedListener listener) {
        this.listener = listener;
    }

    public void setBufferDurationRange(int minBufferMs, int maxBufferMs) {
        if (minBufferMs < 0 || maxBufferMs < minBufferMs) {
            return;
        }
        minBufferUs = C.msToUs(minBufferMs);
        maxBufferUs = C.msToUs(maxBufferMs);
    }

    /**
     * Level 0 sets the low mark of the range, any other level its high mark.
     */
    public void setBufferLevel(int level, int durationMs) {
        if (level == 0) {
            setBufferDurationRange(durationMs, (int) C.usToMs(Math.max(maxBufferUs, C.msToUs(durationMs))));
        } else {
            setBufferDurationRange((int) C.usToMs(Math.min(minBufferUs, C.msToUs(durationMs))), durationMs);
        }
    }

    /**
     * Caps the buffer at the duration the default allocation holds at this bitrate (bits per
     * second); 0 or less lifts the cap.
     */
    public void adjustBufferForPlaybackUsWithBitrate(long bitrate) {
        bitrateMaxBufferUs = bitrate > 0 ? TARGET_BUFFER_BYTES * 8 * C.MICROS_PER_SECOND / bitrate : Long.MAX_VALUE;
    }

    public void setAllowBuffering(boolean allowBuffering) {
        this.allowBuffering = allowBuffering;
    }

    public boolean isAllowBuffering() {
        return allowBuffering;
    }

    /**
     * Loads until the buffer reaches the high mark, then waits until it drops below the low
     * mark.
     */
    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        long max = Math.max(minBufferUs, Math.min(maxBufferUs, bitrateMaxBufferUs));
        if (bufferedDurationUs < minBufferUs) {
            loading = true;
            updateLevel(Constants.BufferLevelState.BUFFER_LEVEL_LOW);
        } else if (bufferedDurationUs >= max) {
            loading = false;
            updateLevel(Constants.BufferLevelState.BUFFER_LEVEL_HIGH);
        }
        return allowBuffering && loading;
    }

    private void updateLevel(Constants.BufferLevelState newLevel) {
        if (newLevel == level) {
            return;
        }
        level = newLevel;
        BufferChangedListener l = listener;
        if (l != null) {
            l.onBufferLevelChanged(newLevel);
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        loading = true;
        level = null;
    }
}
