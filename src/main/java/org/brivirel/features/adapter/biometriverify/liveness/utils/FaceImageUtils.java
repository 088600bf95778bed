package org.brivirel.features.adapter.biometriverify.liveness.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.brivirel.features.adapter.biometriverify.liveness.model.result.FaceResult;

/**
 * The pictures of a face check, under cacheDir/package/liveness (where BiometriVerify clears
 * them): the face found, cut to its box, for the caller; and, in a debuggable build, the frame a
 * check ended on, to look into failures.
 */
public class FaceImageUtils {

    private static final String TAG = "FaceImageUtils";

    /** Frames of ended checks are kept only in a debuggable build. */
    public static boolean isImageSaveEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The face cut to faceRect, as a JPEG named by the result code; null when there is none. */
    public static String saveFaceImage(File cacheDir, String packageName, FaceResult result,
                                       Rect faceRect, String resultCode) {
        if (result == null || result.getFrame() == null || faceRect == null) {
            return null;
        }
        Bitmap frame = result.getFrame();
        Rect box = new Rect(faceRect);
        if (!box.intersect(0, 0, frame.getWidth(), frame.getHeight()) || box.isEmpty()) {
            return null;
        }
        Bitmap face = Bitmap.createBitmap(frame, box.left, box.top, box.width(), box.height());
        return save(cacheDir, packageName, face, resultCode + "_liveness" + System.currentTimeMillis() + ".jpg");
    }

    /** The frame a check ended on, as a JPEG named by the result code; null when there is none. */
    public static String saveDetectImage(File cacheDir, String packageName, FaceResult result,
                                         String resultCode) {
        if (result == null || result.getFrame() == null) {
            return null;
        }
        return save(cacheDir, packageName, result.getFrame(),
                resultCode + "_detect" + System.currentTimeMillis() + ".jpg");
    }

    private static String save(File cacheDir, String packageName, Bitmap bitmap, String name) {
        File dir = new File(new File(cacheDir, String.valueOf(packageName)), "liveness");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "save face image fail", e);
            return null;
        }
    }
}
