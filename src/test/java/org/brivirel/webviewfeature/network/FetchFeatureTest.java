package org.brivirel.webviewfeature.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's system.fetch request, as its script's call reaches the feature: the call
 * answers the task's id at once, and the callback brings the server's status and its JSON body.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchFeatureTest {

    @Test
    public void requestAnswersTheTaskIdThenTheResponse() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread serving = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // the request's head is read and dropped
                    }
                    String body = "{\"city\":\"Lyon\"}";
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    // the test fails on the missing answer
                }
            }
        });
        serving.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        Response2 id = new ExtensionManager(null, hybridManager).invoke("system.fetch", "request",
                "{\"url\":\"http://127.0.0.1:" + server.getLocalPort() + "/weather\"}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        assertEquals(Response2.CODE_SUCCESS, id.getCode());
        assertTrue(id.getContent() instanceof Integer);

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        server.close();
        JSONObject answer = new JSONObject(result.get().getContent().toString());
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("Lyon", answer.getJSONObject("data").getString("city"));
    }

    /** A header in the user's language ends the request with an answer, not with a dead task. */
    @Test
    public void aHeaderOutsideAsciiIsAnswered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        new ExtensionManager(null, hybridManager).invoke("system.fetch", "request",
                "{\"url\":\"http://127.0.0.1:9/weather\",\"header\":{\"X-City\":\"Z\u00fcrich\"}}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(Response2.CODE_ILLEGAL_ARGUMENT, result.get().getCode());
    }
}
