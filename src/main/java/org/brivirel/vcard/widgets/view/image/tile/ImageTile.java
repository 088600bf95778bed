/*
 * Represents one cell of a tiled image: the source region it covers at a given sample size, where
 * it is drawn on screen, and the bitmap a RegionDecoder produced for it. Tiles and their
 * TileBitmap holders come from small synchronized pools through obtain. They go back through
 * recycle or release, which hands the bitmap to BitmapPool. Bits 0-1 of flags hold the active/done
 * state and bits 2-3 whether a usable bitmap is present. generation ties a tile to a layout pass
 * so TileManager can skip stale tiles when drawing.
 */
package org.brivirel.vcard.widgets.view.image.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.util.Pools;

import org.brivirel.vcard.common.utils.BitmapUtils;

public class ImageTile {

    /**
     * Keeps at most 15 spare tiles; further releases are not retained.
     */
    private static final Pools.SynchronizedPool<ImageTile> pool = new Pools.SynchronizedPool<>(15);

    private TileBitmap bitmap;

    /**
     * 源矩形，表示图片需要加载的矩形
     */
    private Rect sourceRect = new Rect();

    /**
     * 目标矩形，表示图片需要输出到屏幕的矩形
     */
    private RectF destRect = new RectF();

    private int sampleSize;

    private int flags;
    /**
     * Created lazily and shared by every tile when draw receives a null paint.
     */
    private static Paint sharedPaint;

    /**
     * 渲染进度，比原进度大1就表示需要更新了
     */
    private int generation = -1;

    private void setActive(boolean active) {
        // Clears only the two state bits and leaves the bitmap-validity bits untouched.
        flags &= ~0x3;
        if (active) {
            flags |= 0; // IDLE
        } else {
            flags |= 2; // DONE
        }
    }

    private boolean hasValidBitmap() {
        return bitmap != null && BitmapUtils.isValidBitmap(bitmap.bitmap);
    }

    private void updateState() {
        // Clears bits 2-3 only; afterwards exactly one of VALID or INVALID is set.
        flags &= ~0xc;
        if (hasValidBitmap()) {
            flags |= 4; // VALID
        } else {
            flags |= 8; // INVALID
        }
    }

    public void setDestRect(RectF destRect) {
        this.destRect.set(destRect);
        // Setting a destination reactivates the tile, which is how a pooled or in-flight tile is
        // put back in use.
        setActive(true);
    }

    public void setSourceRect(Rect sourceRect, int sampleSize) {
        this.sourceRect.set(sourceRect);
        this.sampleSize = sampleSize;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public int getGeneration() {
        return generation;
    }

    public boolean decode(RegionDecoder decoder) {
        if (decoder != null) {
            // A null decoder leaves any earlier bitmap in place; a decoder that returns null
            // replaces it with null.
            bitmap = decoder.decodeRegion(sourceRect, sampleSize);
        }
        updateState();
        return hasValidBitmap();
    }

    public static ImageTile obtain() {
        ImageTile tile = pool.acquire();
        return tile == null ? new ImageTile() : tile;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.release();
            bitmap = null;
        }
        setActive(false);
        updateState();
        // -1 never equals TileManager's generation, which is at least 0 once advanced, so a
        // recycled tile fails the draw filter.
        generation = -1;
        pool.release(this);
    }

    private static Paint getPaint() {
        if (sharedPaint == null) {
            sharedPaint = new Paint();
        }
        return sharedPaint;
    }

    public boolean draw(Canvas canvas, Paint paint) {
        if (!hasValidBitmap()) {
            return false;
        }
        paint = paint == null ? getPaint() : paint;
        // Scales the destination by the share of the source region the bitmap covers. Example: a
        // 2048-wide source at sample 2 decoded in full gives a 1024-wide bitmap, and
        // 500*1024*2/2048 = 500, the whole width. If the region is clipped at the image edge to
        // 1200 pixels, the bitmap is 600 wide and only about 293 of the 500 is drawn.
        float cropWidth = destRect.width() * bitmap.width * sampleSize / sourceRect.width();
        float cropHeight = destRect.height() * bitmap.height * sampleSize / sourceRect.height();
        // The scratch rectangles are static and shared by all tiles, so draw calls must not run
        // concurrently.
        TileBitmap.scratchDst.set(destRect.left, destRect.top, destRect.left + cropWidth,
                destRect.top + cropHeight);
        TileBitmap.scratchSrc.set(0, 0, bitmap.width, bitmap.height);
        canvas.drawBitmap(bitmap.bitmap, TileBitmap.scratchSrc, TileBitmap.scratchDst, paint);
        return true;
    }

    public Rect getSourceRect() {
        return sourceRect;
    }

    public boolean isActive() {
        // 只要不是DONE状态，就是激活状态
        return (flags & 0x3) == 0;
    }

    public static class TileBitmap {

        /**
         * Edge length of a tile at sample size 1, in image pixels
         */
        static final int MAX_TILE_SIZE = 1024;

        private static final Pools.SynchronizedPool<TileBitmap> pool =
                new Pools.SynchronizedPool<>(15);
        private static final Rect scratchSrc = new Rect();
        private static final RectF scratchDst = new RectF();

        private Bitmap bitmap;
        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void release() {
            // put may recycle the bitmap if the pool is full. width and height are not cleared, so
            // the next user of this holder must set them again, as RegionDecoder does.
            if (BitmapUtils.isValidBitmap(bitmap)) {
                BitmapPool.getInstance().put(bitmap);
                bitmap = null;
            }
            pool.release(this);
        }

        public static TileBitmap obtain() {
            TileBitmap tile = pool.acquire();
            return tile == null ? new TileBitmap() : tile;
        }
    }
}
