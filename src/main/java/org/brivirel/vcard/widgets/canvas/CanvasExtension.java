package org.brivirel.vcard.widgets.canvas;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.vcard.bridge.BridgeExtension;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.canvas of a card: the 2d contexts of its canvas components, by componentId. Drawing is
 * the renderer's, which this runtime has as a stand-in: the draw commands a context is sent
 * (canvasNative2D) are kept for its canvas, in order. canvasNative2DSync answers the commands that
 * need an answer (measureText, with the context's font size); preloadImage answers an image's size.
 */
public class CanvasExtension extends BridgeExtension {
    private final Map<Integer, List<String>> contexts = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "system.canvas";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        JSONObject params = request.getJsonParams();
        if ("enable".equals(action)) {
            return BridgeResponse.SUCCESS;
        } else if ("preloadImage".equals(action)) {
            return preloadImage(request, params == null ? null : params.optString("url", null));
        }
        int componentId = params == null ? -1 : params.optInt("componentId", -1);
        if ("getContext".equals(action)) {
            if (componentId < 0 || !"2d".equals(params.optString("type", "2d"))) {
                return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no 2d context for " + componentId);
            }
            if (!contexts.containsKey(componentId)) {
                contexts.put(componentId, new CopyOnWriteArrayList<String>());
            }
            return BridgeResponse.SUCCESS;
        }
        List<String> commands = contexts.get(componentId);
        if (commands == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no context of canvas " + componentId);
        }
        if ("canvasNative2D".equals(action)) {
            commands.add(params.optString("commands"));
            return BridgeResponse.SUCCESS;
        } else if ("canvasNative2DSync".equals(action)) {
            String method = params.optString("method");
            if ("measureText".equals(method)) {
                Paint paint = new Paint();
                paint.setTextSize((float) params.optDouble("fontSize", paint.getTextSize()));
                JSONObject result = new JSONObject();
                result.put("width", paint.measureText(params.optString("text")));
                return new BridgeResponse(result);
            }
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, method + " is not drawn here");
        }
        return BridgeResponse.NO_ACTION;
    }

    private BridgeResponse preloadImage(RequestContext request, String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "url is required");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try (InputStream in = new URL(url).openStream()) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } else {
            // a card's own image: internal:// or a path of its package, as its other features read it
            org.brivirel.vcard.bridge.ApplicationContext card = request.getApplicationContext();
            Uri file = new org.brivirel.bridge.ApplicationContext(card.getContext(), card.getPackage())
                    .getUnderlyingUri(url);
            if (file != null) {
                try (InputStream in = "file".equals(file.getScheme()) ? new FileInputStream(file.getPath())
                        : card.getContext().getContentResolver().openInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (FileNotFoundException e) {
                    // answered below as an image that cannot load
                }
            }
        }
        if (options.outWidth <= 0) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "cannot load " + url);
        }
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("width", options.outWidth);
        result.put("height", options.outHeight);
        request.getCallback().callback(new BridgeResponse(result));
        return BridgeResponse.NO_RESULT;
    }
}
