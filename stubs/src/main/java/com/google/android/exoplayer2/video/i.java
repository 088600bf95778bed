// Stand-in for the vendor ExoPlayer fork's obfuscated video size class: width and height (pixels),
// as in the served ExoPlayer's VideoSize. No real ExoPlayer has the class i.
package com.google.android.exoplayer2.video;

public final class i {
    public final int width;
    public final int height;

    public i(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
