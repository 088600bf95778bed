/*
 * Keeps one shared pool of up to 12 decoded bitmaps, held through soft references, so region
 * decodes can reuse one as BitmapFactory.Options.inBitmap instead of allocating a new one. Before
 * put decides whether to keep an incoming bitmap, it drops every pooled bitmap with a smaller
 * allocation. get hands out a bitmap whose size and byte count match the decode target exactly,
 * and removes it from the pool. All public methods synchronize on the single instance.
 */
package org.brivirel.vcard.widgets.view.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.brivirel.vcard.common.utils.BitmapUtils;

public class BitmapPool {

    /**
     * Created lazily by getInstance and never reset; clear() only empties it.
     */
    private static BitmapPool instance;

    private Set<SoftReference<Bitmap>> bitmaps = new HashSet<>();

    private BitmapPool() {
    }

    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Pruning first means the size check below counts only live bitmaps at least as large as
        // this one.
        evictSmallerThan(bitmap);
        // When 12 such entries remain, the new bitmap is recycled rather than pooled, so the
        // caller must not keep using it after put.
        if (bitmaps.size() >= 12) {
            bitmap.recycle();
        } else {
            bitmaps.add(new SoftReference<>(bitmap));
        }
    }

    public synchronized Bitmap get(BitmapFactory.Options options) {
        SoftReference<Bitmap> candidateRef = null;
        Iterator<SoftReference<Bitmap>> it = bitmaps.iterator();
        while (it.hasNext()) {
            SoftReference<Bitmap> ref = it.next();
            Bitmap bitmap = ref.get();
            if (BitmapUtils.isValidBitmap(bitmap)) {
                // Each match overwrites candidateRef, so the last reusable entry in HashSet
                // iteration order wins.
                if (isReusable(bitmap, options)) {
                    candidateRef = ref;
                }
            } else {
                it.remove();
            }
        }
        // Read and checked again because the soft reference may have been cleared after the scan.
        Bitmap bitmap = candidateRef == null ? null : candidateRef.get();
        if (BitmapUtils.isValidBitmap(bitmap)) {
            bitmaps.remove(candidateRef);
            return bitmap;
        }
        return null;
    }

    private void evictSmallerThan(Bitmap value) {
        Iterator<SoftReference<Bitmap>> it = bitmaps.iterator();
        while (it.hasNext()) {
            SoftReference<Bitmap> ref = it.next();
            Bitmap bitmap = ref.get();
            if (bitmap == null || bitmap.isRecycled()) {
                it.remove();
            } else if (bitmap.getAllocationByteCount() < value.getAllocationByteCount()) {
                it.remove();
            }
        }
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config counts as one byte per pixel.
        return 1;
    }

    public synchronized void clear() {
        Iterator<SoftReference<Bitmap>> it = bitmaps.iterator();
        while (it.hasNext()) {
            SoftReference<Bitmap> ref = it.next();
            Bitmap bitmap = ref.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    private boolean isReusable(Bitmap candidate, BitmapFactory.Options options) {
        // Example: outWidth 2048 with inSampleSize 3 floors to 2, so the expected bitmap is 1024
        // wide. byteCount must also equal the candidate's allocation exactly, so a larger buffer
        // is rejected.
        int sampleSize = floorPowerOfTwo(options.inSampleSize);
        int width = options.outWidth / sampleSize;
        int height = options.outHeight / sampleSize;
        int byteCount = width * height * bytesPerPixel(candidate.getConfig());
        if (candidate.getWidth() != width || candidate.getHeight() != height
                || byteCount != candidate.getAllocationByteCount()) {
            return false;
        }
        return true;
    }

    private int floorPowerOfTwo(int value) {
        int ret = 1;
        // Returns the largest power of two not above value; for example, 5 gives 4. Values below
        // 2, including 0 and negatives, give 1, which keeps the divisions in isReusable from
        // dividing by zero.
        while (ret <= value) {
            int t = ret * 2;
            if (t > value) {
                return ret;
            }
            ret = t;
        }
        return ret;
    }
}
