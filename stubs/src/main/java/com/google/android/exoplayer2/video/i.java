/*
 * Stands in for the vendor ExoPlayer fork's obfuscated video size class (no real ExoPlayer has
 * it): c is the width and d the height in pixels.
 */
package com.google.android.exoplayer2.video;

public final class i {
    public final int c;
    public final int d;

    public i(int width, int height) {
        this.c = width;
        this.d = height;
    }
}
