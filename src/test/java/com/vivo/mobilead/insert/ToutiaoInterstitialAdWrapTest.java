package com.vivo.mobilead.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.util.NativeAdParams2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoInterstitialAdWrapTest {

    /**
     * The partner interstitial, asked for an ad while the partner SDK is not started, answers its
     * listener with the "SDK not initialised" failure (402118) and no ad.
     */
    @Test
    public void loadWithoutPartnerSdkReportsFailure() {
        final NativeAdParams2[] result = new NativeAdParams2[1];
        ToutiaoInterstitialAdWrap wrap = new ToutiaoInterstitialAdWrap(RuntimeEnvironment.getApplication(),
                new InsertAdParams.Builder("insert-pos").build(), null);
        wrap.setListener(new AdEventListener() {
            @Override
            public void onResult(NativeAdParams2 event) {
                result[0] = event;
            }
        });

        wrap.load();

        assertNotNull(result[0]);
        assertEquals(402118, result[0].getPosition());
        assertNull(result[0].getAds());
    }
}
