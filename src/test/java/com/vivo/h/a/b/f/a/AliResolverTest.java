package com.vivo.h.a.b.f.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.h.a.b.f.HttpDnsConfig;
import com.vivo.h.a.b.f.HttpDnsConstants;
import com.vivo.h.a.b.j.ResultCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resolves through AliResolver against a local stand-in http dns server.
 */
@RunWith(RobolectricTestRunner.class)
public class AliResolverTest {
    private ServerSocket server;
    private volatile String requestLine;
    private String serverName;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        serverName = "localhost:" + server.getLocalPort();
        HttpDnsConfig config = HttpDnsConfig.getInstance();
        config.setServerList(new ArrayList<>(Collections.singletonList(serverName)));
        config.setAccountId("100");
        config.setSecretKey("secret");
        config.setHttps(false);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void answerOnce(final String body) {
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // skip headers
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (Exception ignored) {
                // the test fails on the resolver's side
            }
        }).start();
    }

    @Test
    public void resolvesThroughSignedRequest() {
        answerOnce("{\"host\":\"app.example\",\"ips\":[\"10.1.2.3\",\"10.1.2.4\"],\"ttl\":60}");
        ResultCallback callback = new ResultCallback();

        String[] ips = new AliResolver().resolve("app.example", callback);

        assertArrayEquals(new String[]{"10.1.2.3", "10.1.2.4"}, ips);
        assertTrue(requestLine, requestLine.startsWith("GET /100/sign_d?host=app.example&t="));
        assertTrue(requestLine, requestLine.contains("&s="));
        assertEquals(java.util.Arrays.asList(serverName, HttpDnsConstants.STATUS_SUCCESS), callback.getResolveInfo());
    }

    @Test
    public void badAnswerOrMissingKeyGivesNull() {
        answerOnce("not json");
        ResultCallback callback = new ResultCallback();
        assertNull(new AliResolver().resolve("app.example", callback));
        assertTrue(callback.getResolveInfo().contains(HttpDnsConstants.STATUS_JSON_ERROR));

        HttpDnsConfig.getInstance().setSecretKey("");
        ResultCallback noKey = new ResultCallback();
        assertNull(new AliResolver().resolve("app.example", noKey));
        assertEquals(Collections.singletonList(HttpDnsConstants.STATUS_PARAMS_EMPTY), noKey.getResolveInfo());
    }

    @Test
    public void serverItselfIsNotResolvedThroughItself() {
        ResultCallback callback = new ResultCallback();
        assertNull(new AliResolver().resolve(serverName, callback));
    }
}
