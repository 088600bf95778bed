package com.vivo.h.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.h.a.b.f.m;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client the video cache's connector builds: a host pinned by a DNS override is reached, the
 * User-Agent set through m is sent, the report callback gets the request's entry, and the pool
 * listener hears of the connection taken for that host.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorClientTest {
    @Test
    public void reportCallMeetsPinnedHostAndTellsPoolListener() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final List<String> requestLines = new ArrayList<>();
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        requestLines.add(line);
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            thread.start();

            j pool = new j(5, 60L, TimeUnit.SECONDS);
            final List<Map<String, Integer>> poolChanges = new ArrayList<>();
            pool.a(poolChanges::add);
            v client = new v.a_2().a(pool).a(10, TimeUnit.SECONDS).a();
            client.a(InetAddress.getLoopbackAddress().getHostAddress(), "video.test");
            m.a("points-test-agent");

            String url = "http://video.test:" + server.getLocalPort() + "/clip";
            final AtomicReference<JSONObject> report = new AtomicReference<>();
            e_2 call = client.a(new y.a_2().a(url).b("Range", "bytes=0-1").b(),
                    (response, json) -> report.set(json), false, false);
            aa response = call.a(true);
            assertEquals(200, response.c());
            assertEquals("ok", response.f().f());
            thread.join(5000);

            assertTrue(requestLines.contains("User-Agent: points-test-agent"));
            JSONArray requests = report.get().getJSONArray("requests_info");
            assertEquals(url, requests.getJSONObject(requests.length() - 1).getString("url"));
            assertEquals(Integer.valueOf(1), poolChanges.get(0).get("video.test"));
        } finally {
            m.a(null);
        }
    }
}
