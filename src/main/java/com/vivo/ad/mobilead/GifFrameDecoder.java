package com.vivo.ad.mobilead;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes an animated GIF frame by frame; the decoding is glide's gifdecoder. Frame bitmaps come
 * from the given factory.
 */
public class GifFrameDecoder {

    /**
     * Makes the bitmaps frames are drawn into.
     */
    public interface FrameBitmapFactory {
        Bitmap createBitmap(int width, int height, Bitmap.Config config);
    }

    private final StandardGifDecoder decoder;

    public GifFrameDecoder(final FrameBitmapFactory factory) {
        decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return factory.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                // Left to the garbage collector: a frame may still be on screen.
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
    }

    /**
     * Reads the whole GIF; the first frame becomes the current one.
     */
    public int read(byte[] data) {
        return decoder.read(data);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public void advance() {
        decoder.advance();
    }

    public int getNextDelay() {
        return decoder.getNextDelay();
    }

    /**
     * The bitmap of the current frame, or null when the data holds no frame.
     */
    public Bitmap getCurrentFrame() {
        if (decoder.getFrameCount() <= 0) {
            return null;
        }
        if (decoder.getCurrentFrameIndex() < 0) {
            decoder.advance();
        }
        return decoder.getNextFrame();
    }
}
