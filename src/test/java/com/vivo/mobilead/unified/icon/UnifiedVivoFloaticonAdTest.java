package com.vivo.mobilead.unified.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnifiedVivoFloaticonAdTest {

    /**
     * The float icon asked for an ad without an ad server reports the failure through its
     * listener, is never ready, and has no icon to show.
     */
    @Test
    public void loadWithoutServerReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(activity.getApplicationContext());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<String> events = new ArrayList<>();
        final VivoAdError[] failure = new VivoAdError[1];
        UnifiedVivoFloaticonAd ad = new UnifiedVivoFloaticonAd(activity, new AdParams.Builder("icon-pos").build(),
                new UnifiedVivoFloaticonListener() {
                    @Override
                    public void onAdReady() {
                        events.add("ready");
                    }

                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClick() {
                        events.add("click");
                    }

                    @Override
                    public void onAdClose() {
                        events.add("close");
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        events.add("failed");
                        failure[0] = vivoAdError;
                    }
                });

        ad.loadAd();
        for (int i = 0; i < 200 && failure[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(failure[0]);
        assertEquals(40216, failure[0].getCode());
        assertEquals(1, events.size());
        assertNull(ad.getIconView(activity));
    }
}
