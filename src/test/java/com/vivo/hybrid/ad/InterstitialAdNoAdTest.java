package com.vivo.hybrid.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.instance.InsertAdInstance;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Interstitial: a quick app's interstitial ad (the instance the ad feature creates for
 * createInterstitialAd, driven through the service.ad.interstitial feature) loads at once; with no
 * ad server the SDK's "no ad" answer reaches the app's onError listeners, and a show asked for
 * where the app's launch time is unknown is refused by the popup-ad time control (1007).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdNoAdTest {

    private static class Recorder extends FeatureCallback {
        final List<ActionResponse> responses = new ArrayList<>();

        @Override
        public void answer(ActionResponse response) {
            responses.add(response);
        }
    }

    @Test
    public void noAdReachesTheAppAndAShowOutsideTheLaunchWindowIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdParamsProvider.Builder builder = new AdParamsProvider.Builder()
                .setPackageName("org.example.quickapp")
                .setVersionCode(1)
                .setPosId("interstitial-slot-1")
                .setChannel("test");
        InsertAdInstance ad = new InsertAdInstance(activity, builder);
        String instanceId = String.valueOf(InstanceManager.getInstance().createInstance(ad));
        InterstitialAd feature = new InterstitialAd();

        Recorder onError = new Recorder();
        feature.invokeRequest((Request) new Request().setAction("onError").setInstanceId(instanceId).setCallback(onError));
        waitFor(onError, 1);
        JSONObject noAd = (JSONObject) onError.responses.get(0).getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40212"));

        feature.invokeRequest((Request) new Request().setAction("show").setInstanceId(instanceId).setCallback(new Recorder()));
        waitFor(onError, 2);
        JSONObject refused = (JSONObject) onError.responses.get(1).getContent();
        assertEquals(1007, refused.getInt("errCode"));
    }

    private static void waitFor(Recorder recorder, int count) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.responses.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.responses.size() >= count);
        assertNotNull(recorder.responses.get(count - 1));
    }
}
