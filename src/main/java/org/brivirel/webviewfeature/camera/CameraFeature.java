/*
 * Exposes camera operations to web apps under the name system.cameracontext, and invoke dispatches
 * on the action name. createCameraContext registers a CameraContext in FeatureRegistry and returns
 * its instance id. Later calls pass that id, so prepareCameraComponent can find the context and
 * its CameraComponent. Work on the CameraView is posted to the host activity's UI thread, and its
 * outcome reaches the page through the request callback. The synchronous return value only reports
 * whether dispatch succeeded.
 */
package org.brivirel.webviewfeature.camera;

import android.util.Log;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.component.camera.CameraComponent;
import org.brivirel.webviewapp.component.camera.CameraContext;
import org.brivirel.webviewapp.component.camera.CameraView;
import org.brivirel.webviewapp.util.JsonMapParser;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFeature extends WebFeatureExtension {

    @Override
    public String getName() {
        return "system.cameracontext";
    }

    @Override
    protected Response2 invoke(final Request2 request) throws Exception {
        // Requests from any other kind of host are rejected before any action runs.
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.ERROR;
        }

        String action = request.getAction();
        // takePhoto, start and stop finish later on the UI thread, so the SUCCESS returned below
        // only means the work was scheduled. An unknown action also returns SUCCESS.
        if ("createCameraContext".equals(action)) {
            return invokeCreateCameraContext(request);
        } else if ("takePhoto".equals(action)) {
            invokeTakePhoto(request);
        } else if ("onCameraFrame".equals(action)) {
            return invokeFrameSize(request);
        } else if ("start".equals(action)) {
            invokeStartFrameListener(request);
        } else if ("stop".equals(action)) {
            invokeStopFrameListener(request);
        }
        return Response2.SUCCESS;
    }

    private Response2 invokeCreateCameraContext(Request2 request) throws JSONException {
        if (null == request) {
            Log.e("CameraFeature",
                "invokeCreateCameraContext request is null.");
            return new Response2(Response2.ERROR);
        }
        // The first positional parameter names the component to bind; optString yields an empty
        // string when it is absent.
        String refId = request.getJsonParams().optString("0");
        CameraContext context = new CameraContext(refId);
        context.bindComponent(request);
        // The page sends this id as the instance id on later calls.
        int instanceId = FeatureRegistry.getInstance().register(context);
        return new Response2(instanceId);
    }

    private Response2 invokeFrameSize(final Request2 request) {
        if (null == request) {
            Log.e("CameraFeature", "invokeFrameSize request is null.");
            return new Response2(Response2.ERROR);
        }

        // Looks up the component for the request's instance id, binding it first if needed.
        final CameraComponent cameraComponent = prepareCameraComponent(request);
        if (cameraComponent == null) {
            Log.e("CameraFeature",
                "invokeFrameSize cameraComponent is null.");
            return new Response2(Response2.ERROR);
        }
        // The listener is attached on the UI thread, possibly after this method has already
        // returned its instance id.
        request.getHost().getActivity().runOnUiThread(new Runnable(){
            public void run() {
                CameraView cameraView = cameraComponent.getHostView();
                if (cameraView == null) {
                    Log.e("CameraFeature",
                        "invokeFrameSize cameraView is null.");
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                // Every frame is sent through the same request callback, so one request can
                // receive many responses.
                cameraView.setOnCameraFrameListener(new CameraView.OnCameraFrameListener() {
                    @Override
                    public void onCameraFrame(int width, int height, byte[] frameData,
                        long timestamp) {
                        JSONObject frameJson = new JSONObject();
                        JSONObject contentJson = new JSONObject();
                        try {
                            contentJson.put("width", width);
                            contentJson.put("height", height);
                            contentJson.put("time", timestamp);
                            ArrayBuffer arrayBuffer = new ArrayBuffer(frameData);
                            contentJson.put("data", arrayBuffer);
                            frameJson.put("customCallback", "success");
                            frameJson.put("customContent", contentJson);
                            frameJson.put("custom_innner_json_type", true);
                        } catch (JSONException e) {
                            Log.e("CameraFeature", e.getMessage(), e);
                        }
                        // Each frame goes out with code 4 and the JSON built above.
                        Response2 response = new Response2(4,
                            frameJson);
                        request.getCallback().callback(response);
                    }
                });
            }
        });

        // The context is looked up again and registered once more. The id from that new
        // registration is returned, not the request's own id.
        int instanceId = request.getInstanceId();
        FeatureRegistry.Feature2 iInstance = FeatureRegistry.getInstance().findInstance(instanceId);
        if (!(iInstance instanceof CameraContext)) {
            Log.e("CameraFeature",
                "invokeFrameSize iInstance is not instance CameraContext.");
            return new Response2(Response2.ERROR);
        }
        CameraContext context = (CameraContext)iInstance;
        int insId = FeatureRegistry.getInstance().register(context);
        return new Response2(insId);
    }

    /**
     * Errors reach the page only through the callback; a null request is only logged.
     */
    private void invokeStartFrameListener(final Request2 request) {
        if (null == request) {
            Log.e("CameraFeature",
                "invokeStartFrameListener request is null.");
            return;
        }
        final CameraComponent cameraComponent = prepareCameraComponent(request);
        if (cameraComponent == null) {
            Log.e("CameraFeature",
                "invokeStartFrameListener cameraComponent is null.");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        // View calls run on the UI thread. When the component has no host view, the callback gets
        // ERROR instead of SUCCESS.
        request.getHost().getActivity().runOnUiThread(new Runnable(){
            public void run() {
                CameraView cameraView = cameraComponent.getHostView();
                if (cameraView == null) {
                    Log.e("CameraFeature",
                        "invokeStartFrameListener cameraView is null.");
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                cameraView.startCameraFrameSize();
                request.getCallback().callback(new Response2(Response2.SUCCESS));
            }
        });

    }

    /**
     * Mirrors invokeStartFrameListener, but calls stopCameraFrameSize on the view.
     */
    private void invokeStopFrameListener(final Request2 request) {
        if (null == request) {
            Log.e("CameraFeature",
                "invokeStopFrameListener request is null.");
            return;
        }
        final CameraComponent cameraComponent = prepareCameraComponent(request);
        if (cameraComponent == null) {
            Log.e("CameraFeature",
                "invokeStopFrameListener cameraComponent is null.");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        request.getHost().getActivity().runOnUiThread(new Runnable(){
            public void run() {
                CameraView cameraView = cameraComponent.getHostView();
                if (cameraView == null) {
                    Log.e("CameraFeature",
                        "invokeStopFrameListener cameraView is null.");
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                cameraView.stopCameraFrameSize();
                request.getCallback().callback(new Response2(Response2.SUCCESS));
            }
        });
    }

    private void invokeTakePhoto(final Request2 request) {
        if (null == request) {
            Log.e("CameraFeature", "invokeTakePhoto request is null.");
            return;
        }
        final CameraComponent cameraComponent = prepareCameraComponent(request);
        if (cameraComponent == null) {
            Log.e("CameraFeature",
                "invokeTakePhoto cameraComponent is null.");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        // The params are turned into a JSON string and then into a Map for invokeMethod. If they
        // are missing or cannot be read, the string stays empty, and toMap receives the empty
        // string.
        String json = "";
        try {
            JSONObject jsonObject = request.getJsonParams();
            if (null != jsonObject) {
                json = jsonObject.toString();
            }
        } catch (JSONException e) {
            Log.e("CameraFeature",
                "invokeTakePhoto error : " + e.getMessage());
        }

        final Map<String, Object> params = JsonMapParser.toMap(json);
        request.getHost().getActivity().runOnUiThread(new Runnable(){
            public void run() {
                if (null != cameraComponent) {
                    // The action name, here always takePhoto, is passed on to select the component
                    // method.
                    cameraComponent.invokeMethod(request, request.getAction(), params);
                } else {
                    Log.e("CameraFeature",
                        "invokeTakePhoto cameraComponent is null.");
                }

            }
        });

    }

    /**
     * Returns null when the id maps to no CameraContext. Otherwise it binds the request's
     * component to the context on first use, so later calls reuse that binding.
     */
    private CameraComponent prepareCameraComponent(Request2 request) {
        // Check if the CameraContext instance exists
        int instanceId = request.getInstanceId();
        FeatureRegistry.Feature2 iInstance = FeatureRegistry.getInstance().findInstance(instanceId);
        if (!(iInstance instanceof CameraContext)) {
            Log.e("CameraFeature",
                "prepareCameraComponent iInstance is not instance CameraContext.");
            return null;
        }

        //Check the CameraComponent of the CameraContext instance
        CameraContext cameraContext = (CameraContext)iInstance;
        if (cameraContext.getComponent() == null) {
            cameraContext.bindComponent(request);
        }
        return cameraContext.getComponent();
    }
}
