package com.vivo.ad.mobilead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vivo.mobilead.manager.VivoAdManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {

    /**
     * The app store's deep-link status reaches the listeners of its callback id alone. Robolectric
     * is made to check receivers' export flags as Android 14 does for an app targeting it.
     */
    @Test
    public void appStoreStatusReachesTheListenersOfItsCallbackId() {
        Context context = RuntimeEnvironment.getApplication();
        VivoAdManager.getInstance().init(context);
        List<String> got = new ArrayList<>();
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            DeepLinkManager.getInstance().addListener("ad-1", data -> got.add("ad-1:" + data.getStatus()));
            DeepLinkManager.getInstance().addListener("ad-2", data -> got.add("ad-2:" + data.getStatus()));
            DeepLinkManager.getInstance().registerForKey("ad-1");
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        context.sendBroadcast(new Intent("com.evmerel.appstore.action.DEEPLINK_STATUS_CALLBACK")
                .putExtra("status", 2).putExtra("statusCallbackID", "ad-1"));
        shadowOf(Looper.getMainLooper()).idle();
        DeepLinkManager.getInstance().removeListenersForKey("ad-1");
        DeepLinkManager.getInstance().removeListenersForKey("ad-2");
        assertEquals("[ad-1:2]", got.toString());
    }
}
