/*
 * Mutable record for one media file with its path, name, rotation, mime type, duration and size;
 * the preview screen reads duration to decide on video playback and flips the selected flag for
 * its origin toggle.
 */
package org.brivirel.webviewapp.imagepicker.model;

public class MediaItem {

    private String path;

    private String name;

    /**
     * Boxed, so it stays null until a rotation is set.
     */
    private Integer rotation;

    /**
     * In the preview this holds the origin choice, separate from the path set kept by
     * SelectionManager2.
     */
    private boolean selected;

    private String mimeType;

    /**
     * Zero by default; the preview treats any value above zero as a playable video.
     */
    private long duration;

    private long size;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
