package com.vivo.mobilead.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Banner family: the SDK's banner (VivoBannerAd, which the quick-app banner presenter loads) asks
 * for an ad; with no ad server the SDK's "no ad" answer reaches the host's listener, once, and no
 * banner is offered as ready.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoBannerAdNoAdTest {

    @Test
    public void noAdReachesTheHostsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<VivoAdError> failures = new ArrayList<>();
        final List<String> ready = new ArrayList<>();
        IAdListener listener = new IAdListener() {
            @Override public void onAdReady() { ready.add("ready"); }
            @Override public void onAdShow() { }
            @Override public void onAdClick(ClickInfo clickInfo) { }
            @Override public void onAdClosed() { }
            @Override public void onAdFailed(VivoAdError error) { failures.add(error); }
        };
        VivoBannerAd ad = new VivoBannerAd(activity,
                new BannerAdParams.Builder("banner-slot-1").build(), listener);
        ad.load();
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        assertNotNull(failures.get(0).getErrorMsg());
        assertEquals(0, ready.size());
    }
}
