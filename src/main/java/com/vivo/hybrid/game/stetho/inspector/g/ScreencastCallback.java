package com.vivo.hybrid.game.stetho.inspector.g;

import android.graphics.Bitmap;

/**
 * The screencast the debugger runs over the game's frames: ScreenshotCapture asks it for the
 * frame size and scale it wants (b width, c height, d scale) and hands it each captured frame (a).
 */
public interface a_2 {

    void a(Bitmap frame);

    int b();

    int c();

    float d();
}
