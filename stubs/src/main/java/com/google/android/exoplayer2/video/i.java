// Stand-in for the vendor ExoPlayer fork's obfuscated video size class: c width, d height (pixels).
// No real ExoPlayer has it.
package com.google.android.exoplayer2.video;

public final class i {
    public final int c;
    public final int d;

    public i(int width, int height) {
        this.c = width;
        this.d = height;
    }
}
