/*
 * Manages WebSocket connections for JavaScript through two kinds of action. Global actions such as
 * connectSocket, sendSocketMessage, closeSocket and the onSocket* listeners work on the default
 * task, the first entry of the tasks list. Instance actions such as send, close and onOpen find a
 * task in the shared FeatureRegistry by the request's instance id. Global listener requests are
 * kept and re-attached whenever a task becomes the default, so listeners registered before any
 * connection still reach the first socket; the shared collections are guarded by this object's
 * monitor.
 */
package org.brivirel.webviewfeature.network;

import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.brivirel.render.jsruntime.serialize.JsResult;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewfeature.network.task.SocketTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocket extends WebFeatureExtension {
    /**
     * Tracked tasks in creation order; index 0 is the default task for the global actions, and
     * createTask keeps the size at most five.
     */
    private List<SocketTask> tasks = new ArrayList<>();
    /**
     * Latest request for each onSocket* action, keyed by action name; a new registration replaces
     * the old one.
     */
    private Map<String, Request2> listeners = new HashMap<>();
    /**
     * Registry id of each tracked task, so the entry can be removed when the task is closed.
     */
    private Map<SocketTask, Integer> socketIds = new HashMap<>();

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();

        if ("connectSocket".equals(action)) {
            // Only connectSocket returns data synchronously, the new registry id; the other global
            // actions return SUCCESS and report their outcome through the callback.
            return connectSocket(request);
        } else if ("closeSocket".equals(action)) {
            closeSocket(request);
        } else if ("sendSocketMessage".equals(action)) {
            sendSocketMessage(request);
        } else if ("onSocketOpen".equals(action)
                || "onSocketClose".equals(action)
                || "onSocketMessage".equals(action)
                || "onSocketError".equals(action)) {
            registerEventListener(request);
        } else {
            // Instance actions need a registered task; an unknown id returns ERROR without
            // touching the callback.
            SocketTask socketTask =
                    (SocketTask) FeatureRegistry.getInstance().get(request.getInstanceId());
            if (socketTask == null) {
                return Response2.ERROR;
            }
            if ("send".equals(action)) {
                sendMessage(request, socketTask);
            } else if ("close".equals(action)) {
                closeTask(request, socketTask);
            } else if ("onOpen".equals(action)
                    || "onMessage".equals(action)
                    || "onClose".equals(action)
                    || "onError".equals(action)) {
                handleEvent(request, socketTask);
            } else {
                return Response2.ERROR;
            }
        }
        return Response2.SUCCESS;
    }

    private Response2 connectSocket(Request2 request) throws JSONException, JsException {
        JSONObject params = request.getJSONParams();
        // getString throws JSONException when url is absent, before any task is created; header
        // and protocols may be null.
        String url = params.getString("url");
        JSONObject headerObject = params.optJSONObject("header");
        JSONArray protocolArray = params.optJSONArray("protocols");
        // if create too much, the new SocketTask will reject.
        SocketTask task = createTask();
        int socketId = FeatureRegistry.getInstance().register(task);
        // Only a task that made it into the list gets a socketIds entry; the task returned at the
        // limit is registered but not tracked here.
        synchronized (this) {
            if (tasks.contains(task)) {
                socketIds.put(task, socketId);
            }
        }
        task.connect(url, headerObject, protocolArray);

        // Success is reported once connect returns, and the registry id becomes the instance id
        // for later send, close and event actions.
        request.getCallback().callback(Response2.SUCCESS);
        return new Response2(socketId);
    }

    private void sendSocketMessage(Request2 request) throws Exception {
        SocketTask task = getDefaultTask();
        if (task != null) {
            sendMessage(request, task);
        } else {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "no default socket task."));
        }
    }

    private void sendMessage(Request2 request, SocketTask task) throws Exception {
        if (task == null) {
            request.getCallback().callback(new Response2(Response2.CODE_FEATURE_ERROR, "no such ws instance"));
            return;
        }
        final Object dataObj = request.getSerializeParams().opt("data");
        Log.d("WebSocket", "invoke send: dataObj = " + dataObj);
        boolean success = false;
        // Structured objects are sent as their JSON text; an empty serialization counts as failure
        // without calling sendText.
        if (dataObj instanceof JsObject) {
            String data = ((JsObject) dataObj).toJSONObject().toString();
            success = !TextUtils.isEmpty(data) && task.sendText(data);
        } else if (dataObj instanceof ArrayBuffer) {
            ByteString byteString = null;
            ByteBuffer buffer = ((ArrayBuffer) dataObj).getByteBuffer();
            if (buffer != null) {
                try {
                    ((Buffer) buffer).position(0);
                    byteString = ByteString.of(buffer);
                } catch (IllegalArgumentException e) {
                    Log.e("WebSocket", "Fail to read ArrayBuffer: ", e);
                } catch (Exception e) {
                    Log.e("WebSocket", "Fail to read ArrayBuffer: ", e);
                }
            }
            success = byteString != null && task.sendBinary(byteString);
        } else if (dataObj == null) {
            Log.e("WebSocket", "send fail : dataObj is null");
        } else { // any other type
            String dataToString = dataObj.toString();
            success = !TextUtils.isEmpty(dataToString) && task.sendText(dataToString);
        }
        if (success) {
            request.getCallback().callback(Response2.SUCCESS);
        } else {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "ws send failed"));
        }
    }

    private void closeSocket(Request2 request) throws Exception {
        JSONObject params = request.getJSONParams();
        // Uses close code 1000 when none is given; optString gives an empty reason when none is
        // given.
        int code = params.optInt("code", 1000);
        String reason = params.optString("reason");
        boolean success = closeAllTasks(code, reason);
        if (success) {
            request.getCallback().callback(Response2.SUCCESS);
        } else {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "no default socket task."));
        }
    }

    private synchronized boolean closeAllTasks(int code, String reason) {
        // Each task is closed, its registry id dropped and the list cleared in one locked step;
        // false means nothing was tracked.
        if (tasks.size() > 0) {
            for (SocketTask task : tasks) {
                task.close(code, reason);
                Integer socketId = socketIds.remove(task);
                if (socketId != null) {
                    FeatureRegistry.getInstance().remove(socketId);
                }
            }
            tasks.clear();
            return true;
        }
        return false;
    }

    private void closeTask(Request2 request, SocketTask task) throws Exception {
        JSONObject params = request.getJSONParams();
        int code = params.optInt("code", 1000);
        String reason = params.optString("reason");
        // The task leaves the tracked list before closing, which may pass the default role and
        // global listeners to the next task.
        removeTask(task);
        if (task != null && task.close(code, reason)) {
            request.getCallback().callback(Response2.SUCCESS);
            // The registry entry is dropped only when close reports success; on failure the task
            // stays reachable by its id.
            FeatureRegistry.getInstance().remove(request.getInstanceId());
        } else {
            request.getCallback().callback(Response2.ERROR);
        }
    }

    private void handleEvent(Request2 request, SocketTask task) {
        if (task != null) {
            task.addListener(request);
        } else {
            Log.d("WebSocket", "Handle event request fail: no default socket task.");
        }
    }

    private synchronized void registerEventListener(Request2 request) {
        String action = request.getAction();
        switch (action) {
            case "onSocketOpen":
                listeners.put("onSocketOpen", request);
                break;
            case "onSocketMessage":
                listeners.put("onSocketMessage", request);
                break;
            case "onSocketClose":
                listeners.put("onSocketClose", request);
                break;
            case "onSocketError":
                listeners.put("onSocketError", request);
                break;
            default:
                break;
        }
        // Besides being stored for future default tasks, the listener is attached right away to
        // the current default, if one exists.
        SocketTask task = getDefaultTask();
        if (task != null) {
            task.addGlobalListener(request);
        } else {
            Log.d("WebSocket", "no default socket.");
        }
    }

    private synchronized SocketTask getDefaultTask() {
        if (tasks.size() == 0) {
            return null;
        }
        return tasks.get(0);
    }

    private synchronized SocketTask createTask() {
        // At the limit a SocketTask built with true is returned without being added to tasks, so
        // it never becomes the default or gets stored listeners.
        if (tasks.size() == 5) {
            Log.e("WebSocket", "Create New Socket fail for limit size is 5.");
            return new SocketTask(true);
        }

        SocketTask task = new SocketTask();
        tasks.add(task);
        // Only a task landing at index 0 receives the stored global listeners; with one task
        // tracked, a second connect adds a task at index 1 and attaches nothing.
        if (tasks.size() == 1) {
            for (Request2 request : listeners.values()) {
                task.addGlobalListener(request);
            }
        } else {
            Log.d("WebSocket", "not default SocketTask");
        }
        return task;
    }

    private synchronized boolean removeTask(SocketTask task) {
        int index = tasks.indexOf(task);
        boolean result = tasks.remove(task);
        socketIds.remove(task);
        // When the default at index 0 is removed and tasks remain, the next one moves to index 0
        // and gets every stored listener; removing any other task changes no listeners.
        if (index == 0 && tasks.size() > 0) {
            task = tasks.get(0);
            for (Request2 request : listeners.values()) {
                task.addGlobalListener(request);
            }
        } else {
            Log.d("WebSocket", "do not remove default SocketTask");
        }
        return result;
    }

    @Override
    public void dispose(boolean forExitApp) {
        // Tasks are closed with code 1001 only when the whole app exits; other disposals leave
        // sockets open.
        if (forExitApp) {
            closeAllTasks(1001, "WebSocket dispose");
        }
    }

    @Override
    public String getFeatureName() {
        return "system.websocket";
    }
}
