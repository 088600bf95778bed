package com.vivo.ad.mobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest {

    private static class Recorder implements AdRequestTask.AdRequestListener {
        List<AdItem2> ads;
        AdError error;

        @Override
        public void onAdLoaded(List<AdItem2> ads) {
            this.ads = ads;
        }

        @Override
        public void onAdFailed(AdError error) {
            this.error = error;
        }
    }

    /**
     * An ad asked for with no ad server reachable reaches the listener as a failure with the
     * network error, never as ads.
     */
    @Test
    public void requestWithoutServerFailsThroughListener() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();

        AdRequestTask.create()
                .setAdParams(new AdParams.Builder("pos-1").build())
                .setAdType(2)
                .setTimeout(5000)
                .setRequestId("req-1")
                .setListener(recorder)
                .run();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(recorder.ads);
        assertNotNull(recorder.error);
        assertEquals(40216, recorder.error.getErrorCode());
        assertEquals("req-1", recorder.error.getRequestId());
    }
}
