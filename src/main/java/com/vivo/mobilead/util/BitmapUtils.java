/*
 * Bitmap helpers for locally cached material files, each resolving a URL to a file path through
 * AdUtils2.getMaterialFilePath. getImageSize and getSampleSize decode bounds only, so no pixels
 * are loaded. loadBitmapAsync hands decoding to BitmapLoadTask on TaskExecutor.
 */
package com.vivo.mobilead.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;

public class BitmapUtils {


    /**
     * 获取图片宽高
     *
     * @param url 图片地址
     * @return 图片宽高数组 大小为 2，array[0]=width，array[1]=height
     */
    public static int[] getImageSize(String url) {
        // Returns null for an empty URL or path, or when decoding throws.
        int[] size = null;
        String filePath = AdUtils2.getMaterialFilePath(url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            size = new int[2];
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        } catch (Exception e) {
            Logger.error("BitmapUtil", e.getMessage());
        }
        return size;
    }

    /**
     * 获取图片缩放值
     *
     * @param url  图片地址
     * @param viewW 控件宽度
     * @param viewH 控件高度
     * @return 缩放大小
     */
    public static int getSampleSize(String url, float viewW, float viewH) {
        // Chooses the smaller of the two per-axis ratios, rounded down. Example: a 1080x1920 image
        // in a 360x480 view gives 3 and 4, so 3; a view axis of 0 counts as 1 for that axis. Both
        // axes 0, an empty path or an error give 1.
        String filePath = AdUtils2.getMaterialFilePath(url);
        if (TextUtils.isEmpty(filePath) || (viewW == 0 && viewH == 0)) {
            return 1;
        }
        int sampleSize = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int picW = options.outWidth;
            int picH = options.outHeight;

            int widSampleSize = viewW == 0 ? 1 : (int) Math.floor(picW / viewW);
            int heiSampleSize = viewH == 0 ? 1 : (int) Math.floor(picH / viewH);

            sampleSize = Math.min(widSampleSize, heiSampleSize);
            if (sampleSize <= 1) {
                sampleSize = 1;
            }
        } catch (Exception e) {
            Logger.error("BitmapUtil", e.getMessage());
        }
        return sampleSize;
    }


    /**
     * 异步加载本地图片
     *
     * @param path     地址
     * @param callback 回调
     */
    public static void loadBitmapAsync(String path, int sampleSize, BitmapLoadCallback callback) {
        // An empty path or file path reports null at once on the calling thread instead of going
        // through the task.
        String filePath = AdUtils2.getMaterialFilePath(path);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onImageLoaded(path, null);
            }
            return;
        }

        TaskExecutor.execute(new BitmapLoadTask(path, sampleSize, callback));
    }



}
