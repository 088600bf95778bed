package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;
import com.vivo.mobilead.util.Logger;

import java.io.File;

/**
 * The video player of video ads: a MediaPlayer drawing on a TextureView, playing the cached copy
 * of the ad video when the material cache holds one, else the URL. Start before the player is
 * prepared starts it as soon as it is. A failure of the player is reported with extra 99 and the
 * position it had reached.
 */
public class BasicVideoPlayer extends VideoPlayer implements TextureView.SurfaceTextureListener {
    private static final String TAG = "BasicVideoPlayer";
    private static final int EXTRA_PLAYER_ERROR = 99;

    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoListener videoListener;
    private AdItem2 adItem;
    private String videoUrl;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean paused;
    private boolean muted;
    private int errorPosition;
    private int pendingSeek = -1;

    public BasicVideoPlayer(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textureView, params);
    }

    @Override
    public void setMediaCallback(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void setAdItemData(AdItem2 adItem) {
        this.adItem = adItem;
    }

    @Override
    public void setVideoPath(String url, String title, String coverUrl, int duration) {
        this.videoUrl = url;
        releasePlayer();
    }

    private String source() {
        String path = AdInfoParser.getInstance().getFilePath(videoUrl);
        if (AdInfoParser.getInstance().isCached(videoUrl) && path != null && new File(path).exists()) {
            return path;
        }
        return videoUrl;
    }

    private void preparePlayer() {
        if (mediaPlayer != null || videoUrl == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                applyMute();
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (videoListener != null) {
                    videoListener.onVideoPrepared();
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    startPlayer();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setKeepScreenOn(false);
                if (videoListener != null) {
                    videoListener.onVideoCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayerError(what, "media player error " + extra);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (videoListener != null) {
                    videoListener.onVideoBuffering(percent);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(source());
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            if (videoListener != null) {
                videoListener.onVideoLoading();
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayerError(1, e.getMessage());
        }
    }

    private void onPlayerError(int what, String message) {
        Logger.error(TAG, "play failed: " + message);
        errorPosition = getCurrentPosition();
        setKeepScreenOn(false);
        releasePlayer();
        if (videoListener != null) {
            videoListener.onVideoError(what, EXTRA_PLAYER_ERROR, message);
        }
    }

    private void startPlayer() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        boolean wasPaused = paused;
        paused = false;
        mediaPlayer.start();
        setKeepScreenOn(true);
        if (videoListener != null) {
            if (wasPaused) {
                videoListener.onVideoResume();
            } else {
                videoListener.onVideoStart();
            }
        }
    }

    @Override
    public void start() {
        if (mediaPlayer == null) {
            startWhenPrepared = true;
            preparePlayer();
        } else if (!prepared) {
            startWhenPrepared = true;
        } else if (!mediaPlayer.isPlaying()) {
            startPlayer();
        }
    }

    /** Prepares the video without starting it, so that a later start plays at once. */
    public void preload() {
        preparePlayer();
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            setKeepScreenOn(false);
            if (videoListener != null) {
                videoListener.onVideoPause();
            }
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && prepared && paused) {
            startPlayer();
        }
    }

    @Override
    public void stopPlayback() {
        startWhenPrepared = false;
        setKeepScreenOn(false);
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.error(TAG, "release failed: " + e.getMessage());
            }
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    /**
     * Seeks within the prepared video, or keeps the position for when the video is prepared again.
     */
    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingSeek = (int) position;
        }
    }

    @Override
    public void setMute(boolean mute) {
        this.muted = mute;
        applyMute();
    }

    private void applyMute() {
        if (mediaPlayer != null && prepared) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getErrorCurrentPosition() {
        return errorPosition;
    }

    @Override
    public String getVideoID() {
        VideoInfo videoInfo = adItem == null ? null : adItem.getVideoInfo();
        return videoInfo == null ? "" : videoInfo.getVideoId();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
