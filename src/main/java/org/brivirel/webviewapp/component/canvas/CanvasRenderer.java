package org.brivirel.webviewapp.component.canvas;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native renderer a web app's canvases are drawn with: it keeps each canvas's
 * bitmap at the size its context was made with, but draws none of the commands handed to it (no
 * native renderer here) and answers no read-back (a synchronous command's answer is null).
 */
public class CanvasRenderer {

    private static final String TAG = "CanvasRenderer";

    private final Map<String, Bitmap> canvases = new ConcurrentHashMap<>();

    /** Makes the canvas's bitmap, once; a later call for the same canvas keeps the first. */
    public void createCanvas(String canvasId, int width, int height) {
        if (!canvases.containsKey(canvasId)) {
            canvases.put(canvasId, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }

    public Bitmap getBitmap(String canvasId) {
        return canvases.get(canvasId);
    }

    public void render(String canvasId, String commands) {
        Log.d(TAG, "no native renderer, commands of canvas " + canvasId + " not drawn");
    }

    /** The answer of a synchronous command (read-back, measure), null: nothing is drawn here. */
    public String renderSync(String canvasId, String commands) {
        Log.d(TAG, "no native renderer, commands of canvas " + canvasId + " not answered");
        return null;
    }

    public void release() {
        canvases.clear();
    }
}
