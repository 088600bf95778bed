/*
 * Mutable holder for one ad's display material: title, image and video URLs, deep link, two
 * bitmaps, and playback state such as progress, duration, mute, pause, skip and finish flags.
 * Callers read and write the fields through setters and getters that do no validation or
 * cross-checks, so nothing keeps progress within duration or ties the flags to each other. The
 * only derived value is the GIF check on the image URL, and the three report methods have empty
 * bodies, so calling them has no effect.
 */
package com.vivo.ad.mobilead;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class AdMaterial {
    /**
     * Every field starts at its Java default (null, false or 0) and keeps it until its setter
     * runs.
     */
    private String title;
    private String imageUrl;
    private String videoUrl;
    private String deepLink;
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;
    private boolean visible;
    private boolean finished;
    private boolean muted;
    private int progress;
    private int duration;
    private boolean skippable;
    private boolean interactive;
    private boolean paused;

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setProgress(int progress) { this.progress = progress; }
    public void setDeepLink(String deepLink) { this.deepLink = deepLink; }

    public String getVideoUrl() { return videoUrl; }
    public String getDeepLink() { return deepLink; }
    public String getImageUrl() { return imageUrl; }
    public String getTitle() { return title; }
    public int getProgress() { return progress; }
    public boolean isVisible() { return visible; }
    public boolean isFinished() { return finished; }
    public boolean isMuted() { return muted; }
    /**
     * Case-sensitive suffix test: "a/b.gif" gives true, while "a/b.GIF" or a URL with a query
     * string after the extension gives false. A null or empty URL gives false without reaching
     * endsWith.
     */
    public boolean isGif() { return !TextUtils.isEmpty(imageUrl) && imageUrl.endsWith(".gif"); }
    public boolean isSkippable() { return skippable; }
    public boolean isInteractive() { return interactive; }
    public boolean isPaused() { return paused; }
    public int getDuration() { return duration; }
    public void setDuration(int i) { duration = i; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public void setSkippable(boolean skippable) { this.skippable = skippable; }
    public void setInteractive(boolean interactive) { this.interactive = interactive; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setTitle(String title) { this.title = title; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public Bitmap getImageBitmap() { return imageBitmap; }
    public void setIconBitmap(Bitmap bitmap) { this.iconBitmap = bitmap; }
    public Bitmap getIconBitmap() { return iconBitmap; }
    public void setImageBitmap(Bitmap bitmap) { this.imageBitmap = bitmap; }
    public void setFinished(boolean finished) { this.finished = finished; }

    // Stub methods
    public void reportExposure(String position) {}
    public void reportClick(String position) {}
    public void reportClose(String position) {}
}
