/*
 * A Drawable that plays an animated image decoded by GifFrameDecoder, with frame changes scheduled
 * on the main thread. setGifData feeds the bytes to the decoder and shows its first frame. start
 * posts a runnable that advances the decoder, swaps the displayed frame, invalidates, and posts
 * itself again after the next frame delay, until stop removes it. Changes of visibility start or
 * stop this loop, and only images with more than one frame ever animate. Drawing scales the
 * current frame into a rectangle computed from the bounds and gravity, which is recomputed only
 * after the bounds change.
 */
package com.vivo.ad.mobilead;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

public class GifDrawable extends Drawable implements Animatable {

    /**
     * The destination rectangle for drawing, reused across draws and refreshed only when
     * gravityDirty is set.
     */
    private final Rect bounds;
    private boolean gravityDirty;
    private boolean visible;
    private int gravity;
    private final Handler handler;
    private final Paint paint;
    private final GifFrameDecoder decoder;
    private boolean running;
    /**
     * The first frame from setGifData; it fixes the intrinsic size, while displayFrame is the
     * bitmap that draw shows.
     */
    private Bitmap frame;
    private Bitmap displayFrame;
    private final Runnable frameAdvancer = new Runnable() {
        @Override
        public void run() {
            advanceFrame();
        }
    };

    public GifDrawable() {
        bounds = new Rect();
        this.visible = true;
        this.gravity = Gravity.FILL;
        // Posting through the main looper keeps frame updates and invalidation on the UI thread,
        // whichever thread calls start.
        this.handler = new Handler(Looper.getMainLooper());
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.decoder = new GifFrameDecoder(new BitmapCreator());
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until data has been set and the first frame has a non-zero size.
        if (displayFrame == null || getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) return;

        if (gravityDirty) {
            // With the default FILL gravity, the destination rectangle equals the bounds.
            Gravity.apply(gravity, getIntrinsicWidth(), getIntrinsicHeight(), getBounds(), bounds);
            gravityDirty = false;
        }
        canvas.drawBitmap(displayFrame, null, bounds, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return frame != null ? frame.getHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame != null ? frame.getWidth() : 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        gravityDirty = true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        this.visible = visible;

        if (visible) {
            start();
        } else {
            stop();
        }

        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        // These guards mean a second start while running does not post twice, a hidden drawable
        // does not animate, and a single-frame image is never scheduled.
        if (!running && visible && decoder.getFrameCount() > 1) {
            running = true;
            handler.postDelayed(frameAdvancer, decoder.getNextDelay());
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            handler.removeCallbacks(frameAdvancer);
        }
    }

    /**
     * This does not start playback itself; start must be called afterwards, or visibility turned
     * on, for the frames to advance.
     */
    public void setGifData(byte[] data) {
        decoder.read(data);
        frame = decoder.getCurrentFrame();
        displayFrame = frame;
        invalidateSelf();
    }

    private void advanceFrame() {
        decoder.advance();
        displayFrame = decoder.getCurrentFrame();
        invalidateSelf();
        // Posting again here keeps the loop going: each frame schedules the next one with that
        // frame's delay.
        handler.postDelayed(frameAdvancer, decoder.getNextDelay());
    }

    /**
     * A plain factory that gives the decoder new bitmaps of the requested size and config.
     */
    private static class BitmapCreator implements GifFrameDecoder.FrameBitmapFactory {

        @Override
        public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }
    }
}
