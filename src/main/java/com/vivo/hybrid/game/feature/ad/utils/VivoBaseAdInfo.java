/*
 * Holds the state common to ad info objects (an object id, a post id and whether the ad is
 * playing) as protected fields, so subclasses can read them directly.
 */
package com.vivo.hybrid.game.feature.ad.utils;

public class VivoBaseAdInfo {

    protected int jObjectId;
    protected String postId;
    protected boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public int getjObjectId() {
        return jObjectId;
    }

    public void setjObjectId(int jObjectId) {
        this.jObjectId = jObjectId;
    }
}
