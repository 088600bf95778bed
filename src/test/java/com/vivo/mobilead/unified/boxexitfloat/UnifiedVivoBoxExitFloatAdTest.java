package com.vivo.mobilead.unified.boxexitfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnifiedVivoBoxExitFloatAdTest {

    /**
     * The game's exit float asks for its ads without an ad server: the failure reaches the
     * listener once, and the ad loads only once, so a second loadAd asks for nothing more.
     */
    @Test
    public void loadWithoutServerReportsFailureOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(activity.getApplicationContext());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<VivoAdError> failures = new ArrayList<>();
        final List<UnifiedVivoBoxExitFloatResponse> loaded = new ArrayList<>();
        UnifiedVivoBoxExitFloatAd ad = new UnifiedVivoBoxExitFloatAd(activity,
                new BoxAdParams.Builder("exit-float-pos").build(), new UnifiedVivoBoxExitFloatListener() {
                    @Override
                    public void onADLoaded(List<UnifiedVivoBoxExitFloatResponse> responses) {
                        loaded.addAll(responses);
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        failures.add(vivoAdError);
                    }
                });

        ad.loadAd();
        waitForCallbacks(failures, 200);
        assertEquals(1, failures.size());
        assertNotNull(failures.get(0));
        assertEquals(40216, failures.get(0).getCode());

        ad.loadAd();
        waitForCallbacks(failures, 25);
        assertEquals(1, failures.size());
        assertEquals(0, loaded.size());
    }

    /**
     * A float the game destroys while its ads are on the way: the ads that come after it reach the
     * game's listener no more.
     */
    @Test
    public void adsArrivingAfterDestroyDoNotReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(activity.getApplicationContext());
        final List<UnifiedVivoBoxExitFloatResponse> loaded = new ArrayList<>();
        BoxExitFloatAdWrap wrap = new BoxExitFloatAdWrap(activity,
                new BoxAdParams.Builder("exit-float-pos").build(), new UnifiedVivoBoxExitFloatListener() {
                    @Override
                    public void onADLoaded(List<UnifiedVivoBoxExitFloatResponse> responses) {
                        loaded.addAll(responses);
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                    }
                });

        wrap.cancel();
        List<AdItem2> ads = new ArrayList<>();
        ads.add(new AdItem2(new JSONObject("{\"adId\":\"float-ad-1\",\"token\":\"t1\"}")));
        wrap.onAdLoaded(ads);
        for (int i = 0; i < 25 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, loaded.size());
    }

    private static void waitForCallbacks(List<VivoAdError> failures, int rounds) throws InterruptedException {
        int seen = failures.size();
        for (int i = 0; i < rounds && failures.size() == seen; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
