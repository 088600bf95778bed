package org.brivirel.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RouteUriTest {

    /** A launch uri names the app, its page and the page's params; other uris name no app. */
    @Test
    public void readsTheAppAndPageOfAUri() {
        RouteUri.AppRouteUri app = (RouteUri.AppRouteUri) new RouteUri.RouteUriBuilder()
                .uri("hap://app/com.example.app/detail/info?id=7").build();
        assertEquals("com.example.app", app.getPackage());
        assertEquals("/detail/info", app.getPagePath());
        assertEquals("7", app.getParams().get("id"));
        assertEquals("/", ((RouteUri.AppRouteUri) new RouteUri.RouteUriBuilder()
                .uri("hap://app/com.example.app").build()).getPagePath());

        RouteUri page = new RouteUri.Builder().setPackage("com.example.app").setUri("/list")
                .setParams(Collections.singletonMap("tab", "2")).build();
        assertEquals("com.example.app", ((RouteUri.AppRouteUri) page).getPackage());
        assertEquals("2", ((RouteUri.AppRouteUri) page).getParams().get("tab"));

        assertFalse(new RouteUri.RouteUriBuilder().uri("https://example.com/a").build()
                instanceof RouteUri.AppRouteUri);
        assertFalse(new RouteUri.RouteUriBuilder().uri("/list").build()
                instanceof RouteUri.AppRouteUri);
        assertTrue(new RouteUri.RouteUriBuilder().withPackage("p").withFlag(true).uri("/a").build()
                instanceof RouteUri.AppRouteUri);
    }
}
