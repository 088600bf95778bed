package com.vivo.hybrid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.data.ApiUrls;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J04: before a first launch the loading screen fetches the app's info, then starts the app in its
 * slot; offline it says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void offlineFirstLaunchToastsLoadFailedAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.vivo.hybrid.LauncherActivity$Launcher0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("EXTRA_APP", "com.example.demo")
                .putExtra("EXTRA_INTENT", launch);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_info_fail),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewAppStartsInItsLauncherSlotOnceItsInfoLoads() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // the request's head is read and dropped
                    }
                    String body = "{\"code\":0,\"value\":{\"package_name\":\"com.example.web\","
                            + "\"version_code\":1,\"appType\":3}}";
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
                } catch (Exception e) {
                    // the test fails on the missing answer
                }
            }
        }).start();
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = "http://localhost:" + server.getLocalPort() + "/interfaces/rpk/download";
        try {
            Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "com.vivo.hybrid.LauncherActivity$Launcher2").putExtra("EXTRA_APP", "com.example.web");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                    .putExtra("EXTRA_APP", "com.example.web")
                    .putExtra("EXTRA_INTENT", launch);
            LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
            for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing()
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.vivo.hybrid.LauncherActivity$Launcher2", started.getComponent().getClassName());
            assertEquals("com.example.web", started.getStringExtra("EXTRA_APP"));
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.close();
        }
    }
}
