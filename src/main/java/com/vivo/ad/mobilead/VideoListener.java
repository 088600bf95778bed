package com.vivo.ad.mobilead;

/**
 * The states of an ad video's playback, as a player reports them to the views and reporters that
 * follow it. Loading, prepared and buffering matter only to some listeners.
 */
public interface VideoListener {

    void onVideoStart();

    default void onVideoLoading() {
    }

    default void onVideoPrepared() {
    }

    void onVideoError(int what, int extra, String msg);

    void onVideoPause();

    void onVideoResume();

    void onVideoCompletion();

    default void onVideoBuffering(int percent) {
    }

    void onVideoProgress(long position, long duration);
}
