package org.dornetor.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.dornetor.bridge.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickAppUriUtilsTest {

    /** The hap, brivirel.org and quickapp.example link forms give the app's route and its page path. */
    @Test
    public void quickAppLinksGiveTheAppAndPagePath() {
        assertEquals("hap://app/org.example.demo/page/detail", QuickAppUriUtils.parseUri("hap://app/org.example.demo/page/detail"));
        assertEquals("hap://app/org.example.demo/list", QuickAppUriUtils.parseUri("https://brivirel.org/app/org.example.demo/list?__SRC__=push"));

        AppConfig config = QuickAppUriUtils.parseRequest(
                Uri.parse("https://quickapp.example/org.example.demo?path=detail"));
        assertTrue(config instanceof AppConfig.BridgeRoute);
        assertEquals("org.example.demo", config.getPackage());
        assertEquals("/detail", ((AppConfig.BridgeRoute) config).getLaunchParams());
    }

    /** Another host, or a scheme paired with the wrong host, is no quick app link. */
    @Test
    public void otherHostsAndSchemeHostPairsAreRefused() {
        assertEquals("", QuickAppUriUtils.parseUri("https://hapjs.org/app/org.example.demo/list"));
        assertEquals("", QuickAppUriUtils.parseUri("http://app/org.example.demo/list"));
        assertNull(QuickAppUriUtils.parseRequest(Uri.parse("hap://brivirel.org/app/org.example.demo")));
        assertNull(new AppConfig.AppUrlBuilder().setUrl("https://example.org/index.html").build().getPackage());
    }
}
