// Stand-in for the vendor ExoPlayer fork's media sources: plays a wrapped served source as it is.
// The fork's sources parse a media-info description while they load and hand it to a listener (no
// real ExoPlayer has them); nothing parses media info here, so the listener is kept, never called.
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
