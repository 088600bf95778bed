// Stand-in for the vendor ExoPlayer fork's MediaInfo: a media description read for its bitrate.
// No real ExoPlayer has it; the player reports the description as a JSON string.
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
