/*
 * Lays out a grid of tiles over the visible part of an image and keeps the tiles already on
 * screen. Missing tiles go to a TileLoader, and draw paints only the tiles of the latest layout
 * pass. setImage and setImageRect must be called before setViewport. Each viewport change
 * recomputes the sample size and grid, stamps every needed tile with a new generation, recycles
 * tiles that left the grid and queues new ones. Decoded tiles return through TileHandler on the
 * main looper, which adds them to currentTiles and redraws; the decode loop must be started with
 * startLoader from a background thread.
 */
package org.brivirel.vcard.widgets.view.image.tile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.vcard.common.utils.ThreadUtils2;

public class TileManager {

    /**
     * Set by setImageRect; updateTiles scales it into image pixels.
     */
    private Rect imageRect = new Rect();
    /**
     * Visible area in image pixels, widened outward to whole tiles.
     */
    private Rect visibleRect = new Rect();
    private Rect tileRect = new Rect();
    private RectF destRect = new RectF();
    /**
     * 渲染进度，比原进度大1就表示需要更新了
     */
    private int generation = -1;
    /**
     * Tiles shown or carried over from the previous pass, keyed by hashRect of their source
     * rectangle; nextTiles and pendingTiles are scratch lists that loadTiles empties at its end.
     */
    private SparseArray<ImageTile> currentTiles = new SparseArray<>();
    private SparseArray<ImageTile> nextTiles = new SparseArray<>();
    private List<ImageTile> pendingTiles = new ArrayList<>();
    private WeakReference<View> viewRef;
    private TileLoader loader;
    private TileHandler handler;
    private RegionDecoder decoder;

    public TileManager(View view) {
        decoder = new RegionDecoder();
        viewRef = new WeakReference<>(view);
        handler = new TileHandler(Looper.getMainLooper());
        loader = new TileLoader(handler);
        loader.setDecoder(decoder);
    }

    public void setViewport(RectF visibleRect) {
        updateTiles(visibleRect);
    }

    public void setImage(InputStream inputStream) {
        decoder.init(inputStream);
    }

    public void setImageRect(Rect rect) {
        imageRect.set(rect);
    }

    public void startLoader() {
        if (ThreadUtils2.isMainThread()) {
            // loader.start runs the decode loop on the calling thread, which would block the UI,
            // so this throws instead.
            throw new RuntimeException("start decoder runnable must in work thread!");
        }
        if (loader != null) {
            loader.start();
        }
    }

    public boolean isLoaderRunning() {
        return loader.isRunning();
    }

    public void release() {
        loader.stop();
        // Drops queued tile messages so no decoded tile is added to currentTiles after release.
        handler.removeCallbacksAndMessages(null);
        int size = currentTiles.size();
        for (int i = 0; i < size; i++) {
            ImageTile tile = currentTiles.valueAt(i);
            tile.recycle();
        }
        currentTiles.clear();
        if (size > 0) {
            invalidateView();
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        int size = currentTiles.size();
        if (size == 0) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        for (int i = 0; i < size; i++) {
            ImageTile tile = currentTiles.valueAt(i);
            // Tiles from older passes that are still in currentTiles are skipped.
            if (tile.getGeneration() == generation) {
                tile.draw(canvas, paint);
            }
        }
        if (saveCount > 0) {
            canvas.restoreToCount(saveCount);
        }
    }

    private int computeSampleSize(RectF visibleRect) {
        int reqWidth = decoder.getImageWidth() / 2;
        int reqHeight = decoder.getImageHeight() / 2;
        int sampleSize = 1;
        // Starts from half the image size and doubles the sample until it fits the viewport.
        // Example: an 8000x6000 image in a 1000x750 viewport starts at 4000x3000; sample 2 gives
        // 2000x1500 and sample 4 gives 1000x750, which fits, so the result is 4.
        while (reqWidth / sampleSize > visibleRect.width() || reqHeight / sampleSize > visibleRect.height()) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private void updateTiles(RectF visibleRect) {
        if (visibleRect == null) {
            return;
        }
        loader.clearQueue();
        int sampleSize = computeSampleSize(visibleRect);
        // Image pixels per viewport pixel.
        float xScale = decoder.getImageWidth() / visibleRect.width();
        float yScale = decoder.getImageHeight() / visibleRect.height();
        int left = (int) (imageRect.left * xScale);
        int top = (int) (imageRect.top * yScale);
        int right = (int) (left + imageRect.width() * xScale);
        int bottom = (int) (top + imageRect.height() * yScale);
        // Snaps outward to the grid of 1024*sampleSize image pixels, so the loops in loadTiles
        // start and end on tile boundaries.
        this.visibleRect.set(floorToTile(left, sampleSize), floorToTile(top, sampleSize),
                ceilToTile(right, sampleSize), ceilToTile(bottom, sampleSize));
        // Converts the snapped grid origin back to view coordinates offset by the viewport;
        // rectWidth and rectHeight are one tile's size on screen.
        float rectLeft = this.visibleRect.left / xScale + visibleRect.left;
        float rectTop = this.visibleRect.top / yScale + visibleRect.top;
        float rectWidth = ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize / xScale;
        float rectHeight = ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize / yScale;
        loadTiles(rectLeft, rectTop, rectWidth, rectHeight, sampleSize);
    }

    private boolean invalidateView() {
        View view = getView();
        if (view != null) {
            view.invalidate();
            return true;
        }
        return false;
    }

    private void loadTiles(float destLeft, float destTop, float destWidth, float destHeight,
                           int sampleSize) {
        advanceGeneration();
        float rectLeft = destLeft, rectTop = destTop;
        // 计算出哪些分块需要加载或复用
        for (int top = this.visibleRect.top; top < this.visibleRect.bottom; top +=
                ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize) {
            rectLeft = destLeft;
            for (int left = this.visibleRect.left; left < this.visibleRect.right; left +=
                    ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize) {
                tileRect.set(left, top,
                        left + ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize,
                        top + ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize);
                destRect.set(rectLeft, rectTop, rectLeft + destWidth, rectTop + destHeight);
                rectLeft += destWidth;
                int key = hashRect(tileRect);
                // A tile already shown keeps its bitmap and only moves to the new destination.
                ImageTile tile = currentTiles.get(key);
                if (tile != null) {
                    tile.setDestRect(destRect);
                    nextTiles.put(key, tile);
                } else {
                    // A tile still decoding is retargeted but not put in nextTiles; it reaches
                    // currentTiles through TileHandler once decoded.
                    tile = loader.getTile(key);
                    if (tile != null) {
                        tile.setDestRect(destRect);
                    } else {
                        tile = ImageTile.obtain();
                        tile.setSourceRect(tileRect, sampleSize);
                        tile.setDestRect(destRect);
                        pendingTiles.add(tile);
                    }
                }
                // Pending and in-flight tiles are stamped too, so they are drawn when their bitmap
                // arrives, unless a newer pass has run by then.
                tile.setGeneration(generation);
            }
            rectTop += destHeight;
        }

        // 把不再需要的回收
        int size = currentTiles.size();
        for (int i = 0; i < size; i++) {
            int key = currentTiles.keyAt(i);
            if (nextTiles.get(key) == null) {
                // Tiles with no cell in the new grid are recycled, which returns their bitmaps to
                // BitmapPool.
                currentTiles.valueAt(i).recycle();
            }
        }
        // 替换为最新的
        currentTiles.clear();
        int sizeNext = nextTiles.size();
        for (int i = 0; i < sizeNext; i++) {
            ImageTile tile = nextTiles.valueAt(i);
            currentTiles.put(hashRect(tile.getSourceRect()), tile);
        }
        if (currentTiles.size() > 0) {
            invalidateView();
        }
        // New tiles are submitted only after currentTiles has been rebuilt.
        for (ImageTile tile : pendingTiles) {
            loader.submit(tile);
        }
        nextTiles.clear();
        pendingTiles.clear();
    }

    private void advanceGeneration() {
        // Wraps to 0 instead of overflowing to a negative value, so generation never equals a
        // recycled tile's -1.
        if (generation == Integer.MAX_VALUE) {
            generation = -1;
        }
        generation++;
    }

    private int floorToTile(int value, int sampleSize) {
        // Example with sampleSize 4, a span of 4096: the value 5000 gives count 2 and returns
        // 4096. Any value of 0 or less returns 0.
        int count = value <= 0 || sampleSize <= 0 ? 1 :
                ((int) Math.floor((double) value / (ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize)) + 1);
        return ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize * (count - 1);
    }

    private int ceilToTile(int value, int sampleSize) {
        if (value <= 0 || sampleSize <= 0) {
            return 0;
        }
        int count;
        double per = (double) value / (ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize);
        // Rounds up to a multiple of the span: 9000/4096 is about 2.197, so count is 3 and the
        // result is 12288. An exact 8192 stays 8192.
        if (per % 1 > 0) {
            count = (int) Math.floor(per) + 1;
        } else {
            count = (int) Math.floor(per);
        }
        return ImageTile.TileBitmap.MAX_TILE_SIZE * sampleSize * count;
    }

    public static int hashRect(Rect rect) {
        if (rect == null) {
            return 0;
        }
        // Combines the four edges with multiplier 31 in wrapping int arithmetic; (0,0,1024,1024)
        // gives 15732625.
        return (((527 + rect.left) * 31 + rect.top) * 31 + rect.right) * 31 + rect.bottom;
    }

    private View getView() {
        View view = viewRef == null ? null : viewRef.get();
        if (view == null) {
            // release calls invalidateView, which leads back here. By then currentTiles is empty,
            // so the nested release does not invalidate again and the recursion stops.
            release();
        }
        return view;
    }

    private class TileHandler extends Handler {

        TileHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (msg.obj != null) {
                        ImageTile tile = (ImageTile) msg.obj;
                        int hash = hashRect(tile.getSourceRect());
                        loader.removeTile(hash);
                        // A tile that was deactivated while decoding is recycled instead of shown.
                        if (tile.isActive()) {
                            currentTiles.put(hash, tile);
                            invalidateView();
                        } else {
                            tile.recycle();
                        }
                    }
                    break;
                }
                case 2: {
                    if (msg.obj != null) {
                        ImageTile tile = (ImageTile) msg.obj;
                        int hash = hashRect(tile.getSourceRect());
                        // A failed tile is only removed from the loader cache and never enters
                        // currentTiles.
                        loader.removeTile(hash);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
