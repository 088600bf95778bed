package com.vivo.mobilead.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The extended native ad's multi-source load (NativeAdLoader, which VivoNativeAdExt starts for an
 * ordinary position): the server's answer is split by ad source, each source with a loader in the
 * strategy loads its ads, and their results reach the host merged in one onADLoaded; an ad of a
 * source with no loader is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderMergeTest {

    @After
    public void clearStrategy() {
        AdManagerHolder.getInstance().setRequestData(null);
    }

    @Test
    public void theSourcesAdsReachTheHostMergedAndAnAdOfNoLoadedSourceIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppContextHolder.setAppContext(activity.getApplicationContext());
        AdSourceConfig vivo = new AdSourceConfig();
        vivo.sourceType = 3;
        vivo.posId = "vivo-native-1";
        AdRequestData strategy = new AdRequestData();
        strategy.adsByPosition.put("ext-slot-1", Collections.singletonList(vivo));
        AdManagerHolder.getInstance().setRequestData(strategy);

        final List<AdError> failures = new ArrayList<>();
        final List<List<NativeResponseExt>> loaded = new ArrayList<>();
        NativeAdLoader loader = new NativeAdLoader(activity,
                new NativeAdParams.Builder("ext-slot-1").build(), new NativeAdExtListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        failures.add(adError);
                    }

                    @Override
                    public void onADLoaded(List<NativeResponseExt> list) {
                        loaded.add(list);
                    }

                    @Override
                    public void onAdShow(NativeResponseExt response) {
                    }

                    @Override
                    public void onClick(NativeResponseExt response, ClickInfo clickInfo) {
                    }

                    @Override
                    public void onAdClose(NativeResponseExt response) {
                    }
                });
        // The request goes out (and, with no network, fails); the server's answer is then handed
        // to the loader as the request path hands it.
        loader.loadAd();
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(failures.isEmpty());
        loader.onAdsLoaded(Arrays.asList(
                new AdItem2(new JSONObject("{\"adId\":\"vivo-ad-1\",\"token\":\"t1\",\"adType\":2}")),
                new AdItem2(new JSONObject("{\"adId\":\"tt-ad-1\",\"token\":\"t1\",\"sourceType\":1}"))));
        for (int i = 0; i < 40 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, loaded.size());
        assertEquals(1, loaded.get(0).size());
        assertTrue(loaded.get(0).get(0).getAdType() == 2);
    }
}
