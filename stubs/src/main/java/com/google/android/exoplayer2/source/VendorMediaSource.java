/*
 * Stands in for the media sources of the vendor's ExoPlayer fork (no real ExoPlayer has them),
 * which parse a media-info description while they load and hand it to a listener. A plain
 * stand-in: it wraps a served media source and plays it as it is; nothing parses media info here,
 * so the listener is kept and never called.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Player;

public class VendorMediaSource extends WrappingMediaSource {
    private Player.Listener mediaInfoParseListener;

    public VendorMediaSource(MediaSource mediaSource) {
        super(mediaSource);
    }

    public void setMediaInfoParseListener(Player.Listener listener) {
        mediaInfoParseListener = listener;
    }
}
