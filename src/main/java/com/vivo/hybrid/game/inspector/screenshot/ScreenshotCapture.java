/*
 * Captures the current OpenGL frame for a screencast callback. capture reads the framebuffer with
 * glReadPixels on the calling thread, which must hold the GL context. It then hands the pixels to
 * GameExecutor, where they are scaled by the callback's frame scale, converted to ARGB, flipped
 * upright and sent to onFrame as an RGB_565 Bitmap. Frame size and scale are fetched from the
 * callback on a capture that finds either stored size zero. Nothing is read while no callback is
 * set or memory is reported low.
 */
package com.vivo.hybrid.game.inspector.screenshot;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.vivo.hybrid.game.inspector.GameExecutor;
import com.vivo.hybrid.game.stetho.inspector.g.ScreencastCallback;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen shot capture.
 */
public class ScreenshotCapture {
    /**
     * Filled by loadDimensions; they only gate capturing, because the size actually read comes
     * from capture's width and height arguments.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private float mScale;
    private ScreencastCallback mCallback;
    private int[] mPixels;
    private Context mContext;
    private Handler mHandler;

    /**
     * The holder class is loaded, and the instance built, on the first call, and the JVM
     * initializes a class only once.
     */
    public static ScreenshotCapture getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ScreenshotCapture INSTANCE = new ScreenshotCapture();
    }

    public void setCallback(ScreencastCallback callback) {
        mCallback = callback;
    }

    public void capture(Context context, int width, int height, GL10 gl10) {
        mContext = context;

        // mContext is stored before this check because isLowMemory reads it.
        if (mCallback == null || isLowMemory()) {
            return;
        }
        if (mWidth == 0 || mHeight == 0) {
            loadDimensions();
        }

        if (mWidth != 0 && mHeight != 0) {
            readPixels(width, height, gl10);
        }
    }

    private void loadDimensions() {
        if (mCallback == null) {
            return;
        }
        mWidth = mCallback.getFrameWidth();
        mHeight = mCallback.getFrameHeight();
        mScale = mCallback.getFrameScale();
    }

    private void readPixels(final int width, final int height, GL10 gl10) {
        mPixels = new int[width * height];
        // The task keeps this local reference, so a later capture that replaces mPixels does not
        // change the array being converted.
        final int[] pixels = mPixels;
        IntBuffer buffer = IntBuffer.wrap(mPixels);
        buffer.position(0);
        gl10.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        GameExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mScale <= 0) {
                    return;
                }
                // Nearest-neighbour scaling: with 720x1280 input and mScale 0.5, the output is
                // 360x640 and step is 2, so output pixel (i, j) samples source row about 2i and
                // column about 2j.
                int targetWidth = Math.round(width * mScale);
                int targetHeight = Math.round(height * mScale);
                int[] convertPixels = new int[targetWidth * targetHeight];
                int inputIndex = 0;
                float y = 0;
                float step = 1f / mScale;
                for (int i = 0; i < targetHeight; i++) {
                    float x = 0;
                    for (int j = 0; j < targetWidth; j++) {
                        if (Math.round(y) > height) {
                            y--;
                        }
                        if (Math.round(x) > width) {
                            x--;
                        }
                        inputIndex = Math.round(y) * width + Math.round(x);
                        // Bytes R,G,B,A read on a little-endian device as 0xAABBGGRR; the masks
                        // below swap the low byte with bits 16-23, so 0xFF332211 becomes
                        // 0xFF112233.
                        int pixel = pixels[inputIndex];
                        // GL rows start at the bottom, so output row i is written to row
                        // targetHeight - i - 1.
                        int outoutIndex = (targetHeight - i - 1) * targetWidth + j;
                        // Swap red and blue channels and flip vertically
                        convertPixels[outoutIndex] =
                                pixel & 0xff00ff00
                                        | ((pixel << 16) & 0xffff0000)
                                        | ((pixel >> 16) & 0x000000ff);
                        x += step;
                    }
                    y += step;
                }
                Bitmap bitmap =
                        Bitmap.createBitmap(
                                convertPixels, targetWidth, targetHeight,
                                Bitmap.Config.RGB_565);
                if (mCallback != null) {
                    mCallback.onFrame(bitmap);
                }
            }
        });
    }

    private boolean isLowMemory() {
        // API 23 and older always count as low memory, so capture never reads pixels there.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            return true;
        }

        if (mContext == null) {
            return false;
        }
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.lowMemory;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public float getScale() {
        return mScale;
    }
}
