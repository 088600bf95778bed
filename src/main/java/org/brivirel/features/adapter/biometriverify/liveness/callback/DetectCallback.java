package org.brivirel.features.adapter.biometriverify.liveness.callback;

import android.graphics.Rect;

/**
 * What a face check tells its screen: a tip while it runs (with the face's box in the camera
 * frame), a face found (its frame and box), or the end with a result code.
 */
public interface DetectCallback<T> {
    void onDetectOver(int resultCode, T result);

    void onDetectTip(String tip, int[] faceRect, T result);

    void onFaceDetected(T result, Rect faceRect);
}
