/*
 * Process-wide record of whether a video ad has been shown, plus a last-show timestamp. The wraps
 * set shown to true right before starting playback.
 */
package com.vivo.mobilead.video;

public class VideoShowTracker {

    private long lastShowTime;

    private boolean shown = false;

    private volatile static VideoShowTracker instance;

    private VideoShowTracker() {}

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, at most
     * once, even when called from several threads.
     */
    public static VideoShowTracker getInstance() {
        if (instance == null) {
            synchronized (VideoShowTracker.class) {
                if (instance == null) {
                    instance = new VideoShowTracker();
                }
            }
        }
        return instance;
    }

    public long getLastShowTime() {
        return this.lastShowTime;
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setLastShowTime(long time) {
        this.lastShowTime = time;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

}
