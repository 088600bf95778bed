/*
 * A decoded-media source that hands out frames by index through getFrame, takes each one back
 * through releaseFrame with an end-of-stream flag, and reports format changes and frame indexes to
 * one listener.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaFormat;

public interface MediaTrack {

    MediaFormat getOutputFormat();

    MediaSample getFrame(int frameIndex);

    void releaseFrame(MediaSample sample, boolean eof);

    void setListener(MediaTrackListener l);

    void initialize();

    void release();

    interface MediaTrackListener {
        void onFormatChanged(MediaTrack track, MediaFormat outputFormat);

        void onFrameIndex(MediaTrack track, int index);
    }
}
