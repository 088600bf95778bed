package com.vivo.mobilead.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Native family: the SDK's native ad (VivoNativeAd, which the quick-app and game native ad
 * features load) asks the server for the position's ads; with no ad server the SDK's "no ad"
 * answer reaches the host's onNoAD on the main thread, and no ad list is handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoNativeAdNoAdTest {

    @Test
    public void noAdReachesTheHostsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The SDK's context, as VivoAdManager.init keeps it when the host starts the SDK.
        AppContextHolder.setAppContext(activity.getApplicationContext());
        final List<AdError> failures = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();
        final List<List<NativeResponse>> loaded = new ArrayList<>();
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                loaded.add(list);
            }

            @Override
            public void onNoAD(AdError adError) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                failures.add(adError);
            }
        };
        VivoNativeAd ad = new VivoNativeAd(activity,
                new NativeAdParams.Builder("native-slot-1").build(), listener);
        ad.loadAd();
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        assertTrue(onMainThread.get(0));
        assertTrue(failures.get(0).getErrorCode() != 0);
        assertEquals(0, loaded.size());
    }
}
