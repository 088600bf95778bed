package com.vivo.hybrid.ad.feed.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Extended native family, quick-app side: a quick app's native ad as service.ad's preloadAd
 * and service.ad.feed's load ask for it (FeedAdPreLoader, through the SDK's VivoNativeAdExt). With
 * no ad strategy and no ad server the SDK's "no ad" answer reaches the app's callback; a position
 * the strategy gives its own policy is served by the SDK's own source alone, so it is not refused
 * for a missing multi-source config but asks the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdPreLoaderNoAdTest {

    private static class Recorder extends FeatureCallback {
        final List<ActionResponse> responses = new ArrayList<>();

        @Override
        public void answer(ActionResponse response) {
            responses.add(response);
        }
    }

    @After
    public void clearStrategy() {
        AdManagerHolder.getInstance().setRequestData(null);
    }

    @Test
    public void noAdReachesTheAppAndAPolicyPositionAsksTheSdksOwnSource() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppContextHolder.setAppContext(activity.getApplicationContext());

        JSONObject noAd = load(activity, "feed-slot-1");
        assertEquals(1003, noAd.getInt("errCode"));
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40212"));

        AdRequestData strategy = new AdRequestData();
        AdRequestData.AdPolicy policy = new AdRequestData.AdPolicy();
        policy.posId = "feed-slot-2";
        strategy.adPolicies.put(policy.posId, policy);
        AdManagerHolder.getInstance().setRequestData(strategy);
        JSONObject serverFailure = load(activity, "feed-slot-2");
        assertFalse(serverFailure.getString("errMsg"),
                serverFailure.getString("errMsg").endsWith("real errorCode: 40212"));
    }

    private static JSONObject load(Activity activity, String posId) throws Exception {
        AdParamsProvider.Builder builder = new AdParamsProvider.Builder()
                .setPackageName("org.example.quickapp")
                .setVersionCode(1)
                .setPosId(posId)
                .setChannel("test");
        Recorder callback = new Recorder();
        new FeedAdPreLoader(activity, builder, callback).loadAd();
        for (int i = 0; i < 100 && callback.responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.responses.size());
        return (JSONObject) callback.responses.get(0).getContent();
    }
}
