/*
 * Wraps a BitmapRegionDecoder to turn a rectangle of the source image into a TileBitmap, reusing a
 * pooled bitmap when one of the right size exists. Decoder access is serialized on lock so release
 * cannot recycle the decoder in the middle of a decode. release also empties the shared
 * BitmapPool. Before a successful init the image size is 0, so every region is rejected.
 */
package org.brivirel.vcard.widgets.view.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;

import java.io.InputStream;

import org.brivirel.vcard.common.utils.BitmapUtils;

public class RegionDecoder {

    private final Object lock = new Object();
    private BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    private Rect bounds = new Rect();

    public ImageTile.TileBitmap decodeRegion(Rect rect, int sampleSize) {
        if (rect == null) {
            return null;
        }
        // Clips the request to the image, so an edge tile decodes only the part inside the image;
        // no overlap yields null.
        bounds.set(0, 0, imageWidth, imageHeight);
        if (!bounds.intersect(rect)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // API 23 and below decode to RGB_565 at two bytes per pixel; later versions use ARGB_8888
        // at four.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        }
        options.inSampleSize = sampleSize;
        // Filled in here so BitmapPool.get can match a reusable bitmap against the clipped size
        // and sample size.
        options.outWidth = bounds.width();
        options.outHeight = bounds.height();
        options.inBitmap = BitmapPool.getInstance().get(options);
        Bitmap bitmap = null;
        synchronized (lock) {
            if (BitmapUtils.isValidDecoder(decoder)) {
                bitmap = BitmapUtils.decodeRegion(decoder, bounds, options);
            }
        }
        // A null result triggers one retry, but only when a pooled bitmap was supplied: that
        // bitmap is recycled and the region is decoded again without reuse.
        if (bitmap == null) {
            synchronized (lock) {
                if (BitmapUtils.isValidBitmap(options.inBitmap)) {
                    options.inBitmap.recycle();
                    options.inBitmap = null;
                    bitmap = BitmapUtils.decodeRegion(decoder, bounds, options);
                }
            }
        }
        if (BitmapUtils.isValidBitmap(bitmap)) {
            ImageTile.TileBitmap tile = ImageTile.TileBitmap.obtain();
            tile.setBitmap(bitmap);
            // Records the logical size; for example, a 1200-by-2048 region at sample 2 becomes 600
            // by 1024.
            tile.setHeight(bounds.height() / sampleSize);
            tile.setWidth(bounds.width() / sampleSize);
            return tile;
        }
        return null;
    }

    public void init(InputStream input) {
        decoder = BitmapUtils.newRegionDecoder(input);
        if (BitmapUtils.isValidDecoder(decoder)) {
            imageWidth = decoder.getWidth();
            imageHeight = decoder.getHeight();
        }
    }

    public void release() {
        BitmapPool.getInstance().clear();
        synchronized (lock) {
            if (BitmapUtils.isValidDecoder(decoder)) {
                decoder.recycle();
            }
            decoder = null;
        }
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
