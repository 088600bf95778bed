package com.vivo.mobilead.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.util.NativeAdParams2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GdtInterstitialAdWrapTest {

    /**
     * The GDT interstitial, loaded from an activity, gets the network's "no ad" and answers its
     * listener with the SDK's own no-ad code (40218), not the network's.
     */
    @Test
    public void networkNoAdReachesListenerAsSdkNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final NativeAdParams2[] result = new NativeAdParams2[1];
        GdtInterstitialAdWrap wrap = new GdtInterstitialAdWrap(activity,
                new InsertAdParams.Builder("insert-pos").build(), null);
        wrap.setListener(new AdEventListener() {
            @Override
            public void onResult(NativeAdParams2 event) {
                result[0] = event;
            }
        });

        wrap.load();
        ShadowLooper.idleMainLooper();

        assertNotNull(result[0]);
        assertFalse(result[0].isCached());
        assertEquals(40218, result[0].getPosition());
    }
}
