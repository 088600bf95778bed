/*
 * Stands in for MediaInfo of the vendor's ExoPlayer fork (no real ExoPlayer has it): the media
 * description the player reports as a JSON string, read back for its average bitrate.
 */
package com.google.android.exoplayer2;

import org.json.JSONObject;

public class MediaInfo {
    private long aveBitrate;

    /**
     * A string that is no JSON object, or has no "aveBitrate", gives a bitrate of 0.
     */
    public static MediaInfo paresMediaInfo(String mediaInfo) {
        MediaInfo info = new MediaInfo();
        try {
            info.aveBitrate = new JSONObject(mediaInfo).optLong("aveBitrate", 0);
        } catch (Exception e) {
            info.aveBitrate = 0;
        }
        return info;
    }

    public long getAveBitrate() {
        return aveBitrate;
    }
}
