package com.vivo.hybrid.main.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkInfoTest {

    private static DeeplinkInfo parse(String action, String url) {
        return DeeplinkInfo.fromIntent(new Intent(action, Uri.parse(url)));
    }

    @Test
    public void parsesTheStandardLinkForms() {
        DeeplinkInfo web = parse(Intent.ACTION_VIEW, "https://brivirel.org/app/com.example.game/pages/detail?id=3");
        assertEquals("com.example.game", web.getAppId());
        assertEquals("/pages/detail?id=3", web.getPath());

        DeeplinkInfo hap = parse(Intent.ACTION_VIEW, "hap://app/com.example.game");
        assertEquals("com.example.game", hap.getAppId());
        assertEquals("/", hap.getPath());

        DeeplinkInfo custom = parse(Intent.ACTION_VIEW, "https://hybrid.example/com.example.game?path=home");
        assertEquals("com.example.game", custom.getAppId());
        assertEquals("/home", custom.getPath());
    }

    @Test
    public void refusesOtherHostsAndActions() {
        assertNull(parse(Intent.ACTION_VIEW, "https://other.example/app/com.example.game"));
        assertNull(parse(Intent.ACTION_SEND, "hap://app/com.example.game"));
        assertNull(DeeplinkInfo.fromIntent(new Intent(Intent.ACTION_VIEW)));
    }
}
