package com.vivo.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.h.a.b.f.HttpDnsConfig;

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
import org.robolectric.RuntimeEnvironment;

/**
 * HttpDnsService resolves through its resolvers against a local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private ServerSocket server;
    private volatile String requestLine;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        HttpDnsConfig config = HttpDnsConfig.getInstance();
        config.setServerList(new ArrayList<>(Collections.singletonList("localhost:" + server.getLocalPort())));
        config.setAccountId("");
        config.setSecretKey("secret");
        config.setHttps(false);
        HttpDnsService.init(RuntimeEnvironment.getApplication());
        HttpDnsService.setDegradationFilter(null);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void resolvesThroughInternalResolver() {
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                requestLine = in.readLine();
                int length = 0;
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                in.skip(length);
                byte[] body = "{\"host\":\"app.example\",\"ips\":[\"10.9.8.7\"],\"ttl\":60}".getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (Exception ignored) {
                // the assertions below fail instead
            }
        }).start();

        assertArrayEquals(new String[]{"10.9.8.7"}, HttpDnsService.getIpsByHostSync("app.example"));
        assertEquals("POST /index HTTP/1.1", requestLine);
    }

    @Test
    public void degradedHostIsLeftToSystemDns() {
        HttpDnsService.setDegradationFilter(host -> "app.example".equals(host));
        assertNull(HttpDnsService.getIpsByHostSync("app.example"));
    }
}
