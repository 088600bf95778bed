package com.vivo.mobilead.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VivoADSDKWebViewTest {

    /**
     * The landing page opened for an ad's click shows the page of the url it was handed, in the
     * web view the hosts read back as field "a".
     */
    @Test
    public void showsTheAdsLandingPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VivoADSDKWebView.class)
                .putExtra(VivoADSDKWebView.EXTRA_URL, "https://ads.example.test/landing?id=7");
        VivoADSDKWebView page = Robolectric.buildActivity(VivoADSDKWebView.class, intent).setup().get();

        java.lang.reflect.Field field = VivoADSDKWebView.class.getDeclaredField("a");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(page);
        assertEquals("https://ads.example.test/landing?id=7", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Opened with no url, the page closes at once.
     */
    @Test
    public void closesWithoutUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VivoADSDKWebView.class);
        VivoADSDKWebView page = Robolectric.buildActivity(VivoADSDKWebView.class, intent).setup().get();

        assertTrue(page.isFinishing());
    }
}
