package org.brivirel.webviewapp.component.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.component.NativeComponent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's camera component: a CameraView over the web page. takePhoto answers the request with
 * the picture's temporary file (tempImagePath).
 */
public class CameraComponent extends NativeComponent<CameraView> {

    private static final String TAG = "CameraComponent";

    public CameraComponent(QaWebView webView, Context context, String id) {
        super(webView, context, id);
    }

    @Override
    public CameraView createViewImpl() {
        return new CameraView(context);
    }

    // Unknown actions are ignored and get no reply.
    public void invokeMethod(final Request2 request, String action, Map<String, Object> rawParams) {
        if (!"takePhoto".equals(action)) {
            return;
        }
        CameraView cameraView = getHostView();
        boolean taking = cameraView != null && cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                savePhoto(request, data);
            }
        });
        if (!taking) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "camera is not open"));
        }
    }

    private void savePhoto(Request2 request, byte[] data) {
        ApplicationContext2 appContext = request.getHybridManager().getApplicationContext();
        FileOutputStream out = null;
        try {
            File photo = appContext.createTempFile("camera", ".jpg");
            out = new FileOutputStream(photo);
            out.write(data);
            JSONObject result = new JSONObject();
            result.put("tempImagePath", appContext.getInternalUri(photo));
            request.getCallback().callback(new Response2(result));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "savePhoto failed.", e);
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, e.getMessage()));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close photo failed.", e);
                }
            }
        }
    }
}
