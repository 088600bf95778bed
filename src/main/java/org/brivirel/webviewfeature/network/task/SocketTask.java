package org.brivirel.webviewfeature.network.task;

import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web socket of a web-view app (system.websocket): connect opens it, sendText, sendBinary and
 * close act on it. Its events go to the requests listening for them: the task's own (onOpen,
 * onMessage, onClose, onError) and, while it is the default task, the feature's (onSocketOpen ...).
 * A rejected task (one past the limit) opens nothing and reports an error.
 */
public class SocketTask implements FeatureRegistry.Feature2 {

    private static final String TAG = "SocketTask";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final boolean rejected;
    /** The listening requests by event: open, message, close, error. */
    private final Map<String, Request2> listeners = new ConcurrentHashMap<>();
    private final Map<String, Request2> globalListeners = new ConcurrentHashMap<>();
    private volatile okhttp3.WebSocket webSocket;

    public SocketTask() {
        this(false);
    }

    public SocketTask(boolean rejected) {
        this.rejected = rejected;
    }

    @Override
    public String getName() {
        return "system.websocket";
    }

    @Override
    public void release() {
        close(1001, "released");
    }

    public void connect(String url, JSONObject header, JSONArray protocols) {
        if (rejected) {
            notifyEvent("error", errorMessage("too many sockets, at most 5"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            notifyEvent("error", errorMessage("invalid url: " + url));
            return;
        }
        if (header != null) {
            Iterator<String> keys = header.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addHeader(key, header.optString(key));
            }
        }
        if (protocols != null && protocols.length() > 0) {
            builder.addHeader("Sec-WebSocket-Protocol", TextUtils.join(",", toList(protocols)));
        }
        webSocket = CLIENT.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket socket, Response response) {
                JSONObject result = new JSONObject();
                try {
                    JSONObject headers = new JSONObject();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    result.put("header", headers);
                } catch (JSONException e) {
                    Log.w(TAG, "open header fail", e);
                }
                notifyEvent("open", new Response2(result));
            }

            @Override
            public void onMessage(okhttp3.WebSocket socket, String text) {
                JSONObject result = new JSONObject();
                try {
                    result.put("data", text);
                } catch (JSONException e) {
                    Log.w(TAG, "message fail", e);
                }
                notifyEvent("message", new Response2(result));
            }

            @Override
            public void onMessage(okhttp3.WebSocket socket, ByteString bytes) {
                FeatureJsObject result = new FeatureJsObject();
                result.putBuffer("data", new ArrayBuffer(ByteBuffer.wrap(bytes.toByteArray())));
                notifyEvent("message", new Response2(result));
            }

            @Override
            public void onClosing(okhttp3.WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket socket, int code, String reason) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", code);
                    result.put("reason", reason);
                } catch (JSONException e) {
                    Log.w(TAG, "close fail", e);
                }
                notifyEvent("close", new Response2(result));
            }

            @Override
            public void onFailure(okhttp3.WebSocket socket, Throwable t, Response response) {
                notifyEvent("error", errorMessage(String.valueOf(t.getMessage())));
            }
        });
    }

    public boolean sendText(String text) {
        okhttp3.WebSocket socket = webSocket;
        return socket != null && socket.send(text);
    }

    public boolean sendBinary(ByteString bytes) {
        okhttp3.WebSocket socket = webSocket;
        return socket != null && socket.send(bytes);
    }

    public boolean close(int code, String reason) {
        okhttp3.WebSocket socket = webSocket;
        if (socket == null) {
            return false;
        }
        try {
            return socket.close(code, reason);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "close fail", e);
            return false;
        }
    }

    /** A request of onOpen, onMessage, onClose or onError: hears that event of this task. */
    public void addListener(Request2 request) {
        String event = eventOf(request.getAction(), "on");
        if (event != null) {
            listeners.put(event, request);
        }
    }

    /** A request of onSocketOpen, onSocketMessage, onSocketClose or onSocketError. */
    public void addGlobalListener(Request2 request) {
        String event = eventOf(request.getAction(), "onSocket");
        if (event != null) {
            globalListeners.put(event, request);
        }
    }

    private static String eventOf(String action, String prefix) {
        if (action == null || !action.startsWith(prefix) || action.length() == prefix.length()) {
            return null;
        }
        String event = action.substring(prefix.length()).toLowerCase();
        return "open".equals(event) || "message".equals(event) || "close".equals(event)
                || "error".equals(event) ? event : null;
    }

    private void notifyEvent(String event, Response2 response) {
        Request2 request = listeners.get(event);
        if (request != null) {
            request.getCallback().callback(response);
        }
        Request2 globalRequest = globalListeners.get(event);
        if (globalRequest != null) {
            globalRequest.getCallback().callback(response);
        }
    }

    private static Response2 errorMessage(String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("errMsg", message);
        } catch (JSONException e) {
            Log.w(TAG, "error fail", e);
        }
        return new Response2(Response2.CODE_GENERIC_ERROR, result);
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
