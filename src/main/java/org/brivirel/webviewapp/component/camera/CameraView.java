package org.brivirel.webviewapp.component.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera component's view: shows the back camera's preview while its surface lives, hands the
 * preview frames to the frame listener between startCameraFrameSize and stopCameraFrameSize, and
 * takes a picture for the component.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CameraView";

    /** Receives the preview frames (NV21) while frames are started. */
    public interface OnCameraFrameListener {
        void onCameraFrame(int width, int height, byte[] frameData, long timestamp);
    }

    private Camera camera;
    private Camera.Size previewSize;
    private OnCameraFrameListener frameListener;
    private boolean frameStarted;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnCameraFrameListener(OnCameraFrameListener listener) {
        this.frameListener = listener;
    }

    public void startCameraFrameSize() {
        frameStarted = true;
    }

    public void stopCameraFrameSize() {
        frameStarted = false;
    }

    /** Takes a JPEG picture; false when the camera is not open or refuses. */
    public boolean takePicture(final Camera.PictureCallback callback) {
        if (camera == null) {
            Log.e(TAG, "takePicture camera is not open.");
            return false;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    // The preview stops with a picture: start it again before answering.
                    if (camera != null) {
                        camera.setPreviewCallback(CameraView.this);
                        camera.startPreview();
                    }
                    callback.onPictureTaken(data, taken);
                }
            });
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed.", e);
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                Log.e(TAG, "no back camera.");
                return;
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera failed.", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if (!frameStarted || frameListener == null || data == null || previewSize == null) {
            return;
        }
        frameListener.onCameraFrame(previewSize.width, previewSize.height, data,
                System.currentTimeMillis());
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
