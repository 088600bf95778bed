/*
 * Keeps face-detection results per image path in a static map guarded by a ReentrantLock, and runs
 * detection for paths not yet cached. detectFace first reads only the image bounds. It then picks
 * a power-of-two sample size that keeps the decoded ARGB bitmap within 1 MiB, decodes at that size
 * and runs the FaceDetector returned by EditorConfig.getAudioConfig.
 */
package com.vivo.videoeditorsdk.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 人脸库，检测过的图片结果保存到这里
 */

public class FaceLibrary {
    static String TAG = "FaceLibrary";
    static Lock lock =  new ReentrantLock();

    //保存face库信息到这里
    //<imagePath, FaceResult>
    static Map<String, FaceResult> faceCache = new HashMap<String, FaceResult>();

    public static void putFace(String path, FaceResult faceResult){
        try{
            lock.lock();
            if(faceCache.containsKey(path)) {
                faceCache.remove(path);
            }
            faceCache.put(path, faceResult);
        }finally {
            lock.unlock();
        }

    }

    public static FaceResult getFace(String path){
        try{
            lock.lock();
            if(!faceCache.containsKey(path)) {
                return null;
            }
            return faceCache.get(path);
        }finally {
            lock.unlock();
        }
    }

    /**
     * detected defaults to false. rect, width and height are set only when a face is found, and
     * width and height are those of the downsampled bitmap, not of the file.
     */
    public static class FaceResult{
        public Rect rect;
        public int width;
        public int height;
        public boolean detected = false;
    }

    /**检测人脸*/
    public static synchronized FaceResult detectFace(String imagePath) {
        // This method is synchronized on the class while the cache uses its own lock, so getFace
        // and putFace can still run during a detection.
        if(getFace(imagePath)!=null) {
            return getFace(imagePath);
        }
        FaceResult faceResult = new FaceResult();
        com.vivo.videoeditorsdk.a.FaceDetector detector = EditorConfig.getAudioConfig();
        // Without a detector, or when the full decode returns null, the result comes back with
        // detected false.
        if(detector==null){
            return faceResult;
        }
        detector.init(EditorConfig.getContext());
        Logger.info(TAG, "detectFace " + imagePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        // Example: a 4000x3000 file needs 48,000,000 ARGB bytes. computeSampleSize tries 1, 2, 4
        // and 8 and returns 8 at 750,000 bytes, so a 500x375 bitmap is decoded.
        opt.inSampleSize = computeSampleSize(opt, 1 * 1024 * 1024);
        opt.inJustDecodeBounds = false;
        int scale = 1 << opt.inSampleSize;
        Logger.info(TAG, "inSampleSize " + opt.inSampleSize + " scale " + scale);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
        if(bitmap == null) {
            return faceResult;
        }
        Rect rect = new Rect();
        faceResult.detected = detector.detectFace(rect, bitmap);
        if(faceResult.detected) {
            faceResult.width = bitmap.getWidth();
            faceResult.height = bitmap.getHeight();
            faceResult.rect = rect;
        }
        // The pixels are freed right after detection. The Rect is a separate object and stays
        // valid.
        bitmap.recycle();
        Logger.info(TAG, "detectFace done");
        return faceResult;
    }

    // 返回使 ARGB 图片字节数不超过 maxBytes 的最小 2 的幂缩放倍数
    static int computeSampleSize(BitmapFactory.Options options, int maxBytes){
        int height = options.outHeight;
        int width = options.outWidth;
        int shift = 0;
        int newScale;
        int size;
        do{
            // Each pass doubles the scale and divides the byte count by its square. The loop runs
            // at least once, so the smallest result is 1.
            newScale = 1 << shift;
            size = height * width * 4 / (newScale * newScale);
            shift++;
        }while(size > maxBytes);
        return newScale;
    }
}
