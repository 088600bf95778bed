/*
 * Keeps one WebSocket connection to an inspector endpoint for the whole process. send calls
 * connect, which first probes localhost port 5086 with a plain socket and only then asks OkHttp to
 * open the WebSocket. The listener stores the open socket and updates the shared state field,
 * which send reads before writing. Opening finishes later on an OkHttp thread, so send returns
 * false until onOpen has run.
 */
package com.vivo.hybrid.game.inspector;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.net.InetSocketAddress;
import java.net.Socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class V8InspectorClient {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built client.
     */
    private static volatile V8InspectorClient instance;
    /**
     * Only onOpen changes this to "opened". onClosed and onFailure set it back to "closed".
     */
    private volatile String state = "closed";
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder().build();

    private V8InspectorClient() {
    }

    public static V8InspectorClient getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (V8InspectorClient.class) {
                if (instance == null) {
                    instance = new V8InspectorClient();
                }
                return instance;
            }

        }
    }

    private WebSocket webSocket;

    public WebSocket getWebSocket() {
        return webSocket;
    }

    public void connect(String wsurl) {
        try {
            // Once opened or while connecting, later calls do nothing.
            synchronized (this) {
                // Identity comparison holds here because state is only ever assigned string
                // literals, which share one instance.
                if (state == "opened" || state == "connecting") {
                    return;
                }
                state = "connecting";
            }
            // The probe blocks the caller for up to 5000 ms. If nothing listens, connect throws,
            // the catch resets state to closed, and no WebSocket is attempted.
            final Socket socket = HTTP_CLIENT.socketFactory().createSocket();
            try {
                socket.connect(new InetSocketAddress("localhost", 5086), 5000);
            } finally {
                socket.close();
            }
            Request request = new Request.Builder()
                    .url(wsurl + "/00010002-0003-4004-8005-000600070008")
                    .build();
            // Returns at once, while the handshake runs in the background and reports through the
            // listener below.
            HTTP_CLIENT.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    super.onOpen(webSocket, response);
                    state = "opened";
                    V8InspectorClient.this.webSocket = webSocket;
                    V8Inspector.getInstance().setInspectorHandleMessage();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);

                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    super.onMessage(webSocket, bytes);

                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    super.onClosing(webSocket, code, reason);

                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    super.onClosed(webSocket, code, reason);
                    state = "closed";

                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    super.onFailure(webSocket, t, response);
                    // After a failure, webSocket still refers to the failed socket, but send
                    // refuses it because state is closed.
                    state = "closed";
                    LogUtils.logError("V8InpsectorSocketClient", "onFailure t:" + t + " response:" + response);
                }
            });
        } catch (Exception ex) {
            // Covers probe failures and request-building errors such as a malformed URL, so a
            // later connect can try again.
            state = "closed";
        }
    }

    public boolean send(String data, String wsurl) {
        if (TextUtils.isEmpty(wsurl)) {
            return false;
        }
        // May block for up to the probe timeout and returns before the handshake ends, so the
        // state check below decides.
        connect(wsurl);
        WebSocket socket = webSocket;
        if (socket != null && state == "opened") {
            socket.send(data);
            return true;
        }
        return false;
    }
}
