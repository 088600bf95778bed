package com.vivo.ad.mobilead;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A reward "video" that is a still image shown for the ad's material time: the image is loaded
 * behind a cover, and playback starts once it is there. The layout's player calls hand on to the
 * image player's own: start loads the image (or resumes a paused one), the source is the image.
 * A still image has no sound to mute, no position to seek to and no video id.
 */
public abstract class BaseRewardPlayer extends VideoPlayer {

    protected ImageView coverView;
    private boolean started;

    public BaseRewardPlayer(Context context) {
        super(context);
    }

    /**
     * Puts the cover over the content; it hides when playback starts.
     */
    protected void setupLayout() {
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public abstract void loadCoverImage();

    public abstract void startPlayback();

    public abstract void pausePlayback();

    public abstract void resumePlayback();

    public abstract void setVideoSource(String imageUrl, String videoUrl, String extra, int position);

    @Override
    public void setVideoPath(String url, String title, String coverUrl, int duration) {
        setVideoSource(url, title, coverUrl, duration);
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            loadCoverImage();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void resume() {
        resumePlayback();
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public boolean isPrepared() {
        return started;
    }

    @Override
    public int getErrorCurrentPosition() {
        return getCurrentPosition();
    }

    @Override
    public String getVideoID() {
        return "";
    }
}
