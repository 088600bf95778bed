package org.brivirel.features.adapter.biometriverify.liveness.model.result;

import android.graphics.Bitmap;

/** A camera frame of a face check, upright, as the detector saw it. */
public class FaceResult {

    private final Bitmap frame;

    public FaceResult(Bitmap frame) {
        this.frame = frame;
    }

    public Bitmap getFrame() {
        return frame;
    }
}
