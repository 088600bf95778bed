package org.brivirel.features.adapter.biometriverify.liveness.config;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The geometry of a face check: the camera preview (640 x 480, the sensor's landscape frame),
 * the width it takes on the screen (the whole width, or a 4:3 part of a landscape screen) and the
 * face frame, in the upright camera frame's pixels: a centred square of 60% of its width, in the
 * upper half. The face screen's views scale it by viewWidth / camera width.
 */
public class FaceConfig {

    private static final int CAMERA_WIDTH = 640;
    private static final int CAMERA_HEIGHT = 480;

    private final boolean landscape;
    private final int viewWidth;
    private final boolean fullWidth;
    private final int rectLeft;
    private final int rectTop;
    private final int rectRight;
    private final int rectBottom;

    public FaceConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            viewWidth = Math.min(metrics.widthPixels, metrics.heightPixels * CAMERA_WIDTH / CAMERA_HEIGHT);
        } else {
            viewWidth = metrics.widthPixels;
        }
        fullWidth = viewWidth == metrics.widthPixels;
        int frameWidth = landscape ? CAMERA_WIDTH : CAMERA_HEIGHT;
        int frameHeight = landscape ? CAMERA_HEIGHT : CAMERA_WIDTH;
        int side = Math.min(frameWidth, frameHeight) * 3 / 5;
        rectLeft = (frameWidth - side) / 2;
        rectRight = rectLeft + side;
        rectTop = (frameHeight / 2 - side) > 0 ? frameHeight / 2 - side : frameHeight / 10;
        rectBottom = rectTop + side;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getCameraWidth() {
        return CAMERA_WIDTH;
    }

    public int getCameraHeight() {
        return CAMERA_HEIGHT;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectTop() {
        return rectTop;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }
}
