package org.brivirel.webviewapp.component.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.app.WebUriUtils;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.canvas" feature of a web app: enable turns the app's canvases on, getContext makes a
 * canvas's 2d context at its size (300 x 150 when the page gives none), canvasNative2D and
 * canvasNative2DSync hand a canvas's draw commands to the renderer, canvasToTempFilePath saves
 * what the renderer holds of a canvas to a temporary file, and preloadImage reads an image's size.
 */
public class WebCanvasExtension extends WebFeatureExtension {

    private static final String TAG = "WebCanvasExtension";

    private static final String ACTION_ENABLE = "enable";
    private static final String ACTION_GET_CONTEXT = "getContext";
    private static final String ACTION_PRELOAD_IMAGE = "preloadImage";
    private static final String ACTION_CANVAS_NATIVE_2D = "canvasNative2D";
    private static final String ACTION_CANVAS_NATIVE_2D_SYNC = "canvasNative2DSync";
    private static final String ACTION_CANVAS_TO_TEMP_FILE_PATH = "canvasToTempFilePath";

    private static final String PARAM_CANVAS_ID = "canvasId";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_WIDTH = "width";
    private static final String PARAM_HEIGHT = "height";
    private static final String PARAM_COMMANDS = "commands";
    private static final String PARAM_URL = "url";
    private static final String PARAM_FILE_TYPE = "fileType";
    private static final String PARAM_QUALITY = "quality";

    private static final String CONTEXT_2D = "2d";
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 150;

    private final CanvasRenderer renderer = new CanvasRenderer();
    private volatile boolean enabled;

    @Override
    public String getName() {
        return "system.canvas";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_ENABLE.equals(action)) {
            enabled = true;
            return Response2.SUCCESS;
        }
        if (ACTION_PRELOAD_IMAGE.equals(action)) {
            return preloadImage(request);
        }
        if (!enabled) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "canvas is not enabled");
        }
        JSONObject params = request.getParams();
        String canvasId = params.optString(PARAM_CANVAS_ID);
        if (ACTION_GET_CONTEXT.equals(action)) {
            return getContext(canvasId, params);
        }
        if (renderer.getBitmap(canvasId) == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "no context of canvas: " + canvasId);
        }
        if (ACTION_CANVAS_NATIVE_2D.equals(action)) {
            renderer.render(canvasId, params.optString(PARAM_COMMANDS));
            return Response2.SUCCESS;
        }
        if (ACTION_CANVAS_NATIVE_2D_SYNC.equals(action)) {
            String result = renderer.renderSync(canvasId, params.optString(PARAM_COMMANDS));
            return result == null ? Response2.NOT_SUPPORTED : new Response2(result);
        }
        if (ACTION_CANVAS_TO_TEMP_FILE_PATH.equals(action)) {
            return toTempFilePath(request, canvasId, params);
        }
        return Response2.NO_ACTION;
    }

    private Response2 getContext(String canvasId, JSONObject params) throws JSONException {
        if (!CONTEXT_2D.equals(params.optString(PARAM_TYPE, CONTEXT_2D))) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT,
                    "unsupported context type: " + params.optString(PARAM_TYPE));
        }
        int width = params.optInt(PARAM_WIDTH, DEFAULT_WIDTH);
        int height = params.optInt(PARAM_HEIGHT, DEFAULT_HEIGHT);
        if (canvasId.isEmpty() || width <= 0 || height <= 0) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid canvas: " + params);
        }
        renderer.createCanvas(canvasId, width, height);
        Bitmap bitmap = renderer.getBitmap(canvasId);
        return new Response2(new JSONObject().put(PARAM_CANVAS_ID, canvasId)
                .put(PARAM_WIDTH, bitmap.getWidth()).put(PARAM_HEIGHT, bitmap.getHeight()));
    }

    private Response2 toTempFilePath(Request2 request, String canvasId, JSONObject params)
            throws JSONException {
        boolean jpeg = "jpg".equals(params.optString(PARAM_FILE_TYPE));
        int quality = (int) (params.optDouble(PARAM_QUALITY, 1.0) * 100);
        ApplicationContext appContext = request.getApplicationContext();
        try {
            File file = appContext.createTempFile("canvas", jpeg ? ".jpg" : ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                renderer.getBitmap(canvasId).compress(
                        jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
            }
            return new Response2(new JSONObject().put("tempFilePath", appContext.getInternalUri(file)));
        } catch (IOException e) {
            Log.e(TAG, "canvasToTempFilePath failed", e);
            return new Response2(Response2.CODE_GENERIC_ERROR, "canvasToTempFilePath failed: " + e.getMessage());
        }
    }

    private Response2 preloadImage(Request2 request) throws JSONException {
        String url = request.getParams().optString(PARAM_URL);
        Uri uri = WebUriUtils.tryParseUri(request, url);
        if (uri == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid url: " + url);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? new URL(uri.toString()).openStream()
                : request.getApplicationContext().getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "preloadImage failed: " + url, e);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "can not load image: " + url);
        }
        return new Response2(new JSONObject().put(PARAM_URL, url)
                .put(PARAM_WIDTH, options.outWidth).put(PARAM_HEIGHT, options.outHeight));
    }

    @Override
    public void dispose(boolean forExitApp) {
        renderer.release();
    }
}
