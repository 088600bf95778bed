package com.vivo.hybrid.game.feature.media.alliance.imagepicker.data;

import android.net.Uri;

import java.io.Serializable;

/**
 * One picked or listed image: its path, its content uri (kept as text so the file can travel in
 * an Intent), when it was taken, and a length (the picker stores the file's size there).
 */
public class MediaFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String pathUri;
    private long dateToken;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getPathUri() {
        return pathUri == null ? null : Uri.parse(pathUri);
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri == null ? null : pathUri.toString();
    }

    public long getDateToken() {
        return dateToken;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
