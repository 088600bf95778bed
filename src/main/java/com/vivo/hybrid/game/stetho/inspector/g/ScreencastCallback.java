package com.vivo.hybrid.game.stetho.inspector.g;

import android.graphics.Bitmap;

/**
 * The screencast the debugger runs over the game's frames: ScreenshotCapture asks it for the
 * frame size and scale it wants and hands it each captured frame.
 */
public interface ScreencastCallback {

    void onFrame(Bitmap frame);

    int getFrameWidth();

    int getFrameHeight();

    float getFrameScale();
}
