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
import com.vivo.hybrid.ad.instance.RewardedVideoAdInstance;
import com.vivo.mobilead.util.SharedPrefsStore;
import com.vivo.mobilead.video.VideoShowTracker;

import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded video: a quick app's rewarded video ad (the instance the ad feature creates for
 * createRewardedVideoAd, driven through the service.ad.rewardedVideo feature) loads at once; with
 * no ad server the SDK holds no config for the slot, its "no ad" answer (40212) reaches the app's
 * listeners, and the SDK's request interval refuses a second video asked for too early.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdNoAdTest {

    private static class Recorder extends FeatureCallback {
        ActionResponse response;

        @Override
        public void answer(ActionResponse response) {
            this.response = response;
        }
    }

    @Test
    public void noAdReachesTheAppAndASecondVideoTooEarlyIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The interval the ad server's strategy sets: 30 s between two video requests, counted
        // from the last answer (none yet in this test).
        SharedPrefsStore.getInstance().setVideoValue(30);
        VideoShowTracker.getInstance().setLastShowTime(0);

        AdParamsProvider.Builder builder = new AdParamsProvider.Builder()
                .setPackageName("org.example.quickapp")
                .setVersionCode(1)
                .setPosId("reward-slot-1")
                .setChannel("test");
        RewardedVideoAd feature = new RewardedVideoAd();

        Recorder firstError = listenForError(feature, new RewardedVideoAdInstance(null, activity, builder));
        JSONObject noAd = (JSONObject) firstError.response.getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40212"));

        // A second video asked for within the interval is refused without a request.
        Recorder secondError = listenForError(feature, new RewardedVideoAdInstance(null, activity, builder));
        JSONObject refused = (JSONObject) secondError.response.getContent();
        assertEquals(1003, refused.getInt("errCode"));
        assertTrue(refused.getString("errMsg"), refused.getString("errMsg").endsWith("real errorCode: 40217"));
        SharedPrefsStore.getInstance().setVideoValue(0);
    }

    private static Recorder listenForError(RewardedVideoAd feature, RewardedVideoAdInstance ad)
            throws Exception {
        String instanceId = String.valueOf(InstanceManager.getInstance().createInstance(ad));
        Recorder onError = new Recorder();
        feature.invokeAction(new ActionRequest().setAction("onError").setInstanceId(instanceId).setCallback(onError));
        waitFor(onError);
        return onError;
    }

    private static void waitFor(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.response == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(recorder.response);
    }
}
