package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;

/**
 * The player view of a video ad, as the video layout drives it: a source, start, pause, resume,
 * stop, seek and mute, and the playback states reported to one VideoListener. With touch
 * interception off, touches on the player pass through to the views below it.
 */
public abstract class VideoPlayer extends RelativeLayout {

    private boolean touchIntercept = true;

    public VideoPlayer(Context context) {
        super(context);
    }

    public abstract void setMediaCallback(VideoListener videoListener);

    public abstract void setAdItemData(AdItem2 adItem);

    /**
     * @param url      the video (or, for a still-image ad, the image) to play
     * @param title    the ad's app name
     * @param coverUrl the ad's icon
     * @param duration the length the ad gives, in seconds
     */
    public abstract void setVideoPath(String url, String title, String coverUrl, int duration);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stopPlayback();

    public abstract void seekTo(long position);

    public abstract void setMute(boolean mute);

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    /**
     * The position playback had reached when it failed, to resume from after an error.
     */
    public abstract int getErrorCurrentPosition();

    /**
     * The id of the video for the video reports; empty when the ad plays no video.
     */
    public abstract String getVideoID();

    public void setOnTouchListenerIntercept(boolean intercept) {
        this.touchIntercept = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchIntercept) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
