/*
 * Loads a bitmap from a path. Paths starting with either configured asset prefix are read from the
 * app's assets, and all other paths from the file system. Failures are logged and give null rather
 * than an exception.
 */
package com.vivo.videoeditorsdk.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.videoeditorsdk.videoeditor.EditorConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final String TAG = BitmapUtil.class.getSimpleName();

    public static boolean isAssetPath(String path) {
        // A null path throws NullPointerException, so loadTexture checks for null first.
        return path.startsWith(EditorConfig.assetsPrefix) || path.startsWith(EditorConfig.assetsPath);
    }

    public static String getAssetPrefix(String path) {
        // Any path not starting with assetsPrefix gets assetsPath, so this relies on isAssetPath
        // having returned true.
        if (path.startsWith(EditorConfig.assetsPrefix)) {
            return EditorConfig.assetsPrefix;
        } else {
            return EditorConfig.assetsPath;
        }
    }

    public static Bitmap loadBitmapFromAssets(String path) {
        AssetManager am = EditorConfig.getResources().getAssets();
        Logger.info(TAG, "c path "+path);
        // replaceFirst treats the prefix as a regular expression, so a '.' in it matches any
        // character; stripping the prefix leaves a path relative to the assets root.
        String absloutFilePath = path.replaceFirst(getAssetPrefix(path), "");

        try (InputStream is = am.open(absloutFilePath)) {
            // Try-with-resources closes the stream on every path, and decodeStream returns null
            // for data it cannot decode.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.fatal(TAG, "loadBitmapFromAssets file not found " + absloutFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.fatal(TAG, "loadBitmapFromAssets failed absloutFilePath "+absloutFilePath);
        }
        return null;
    }

    public static Bitmap loadBitmapFromExternal(String path) {
        Logger.info(TAG, "loadBitmapFromExternal, image path " + path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * 这里封装读取bitmap的任务。
     * @param path bitmap的地址。
     * @return 返回bitmap。
     */
    public static Bitmap loadTexture(String path) {
        Logger.info(TAG, "loadTexture image path "+path);
        // Null and empty paths return null without touching assets or files.
        if (path != null && !"".equals(path)) {
            if (isAssetPath(path)) {
                return loadBitmapFromAssets(path);
            } else {
                return loadBitmapFromExternal(path);
            }
        }
        return null;
    }
}
