package com.vivo.chimera.webad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.chimera.webad.instance.RewardedVideoAdInstance;
import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.SharedPrefsStore;
import com.vivo.mobilead.video.VideoShowTracker;

import org.brivirel.bridge.an;
import org.brivirel.bridge.ao;
import org.brivirel.bridge.f_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J39, a web app's rewarded video (the instance chimera's service.ad makes for
 * createRewardedVideoAd): its presenter asks the SDK's post-roll video ad (BackVivoVideoAd,
 * BackVideoAd) for an ad at once; with no ad server reachable the SDK's answer (no network, 40216)
 * reaches the page's onError listener, and a reload within the SDK's request interval is refused
 * (40217) without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedWebVideoAdNoAdTest {

    private static class Recorder extends f_2 {
        ao response;

        @Override
        public void a(ao response) {
            this.response = response;
        }
    }

    @Test
    public void noAdReachesThePageAndAReloadTooEarlyIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The host starts the ad SDK before any ad is asked for.
        VivoAdManager.getInstance().init(activity.getApplicationContext());
        // The ad server's strategy: 30 s between two video requests, from the last answer.
        SharedPrefsStore.getInstance().setVideoValue(30);
        VideoShowTracker.getInstance().setLastShowTime(0);
        VideoShowTracker.getInstance().setShown(false);

        BaseAdRequest.AdRequestBuilder builder = new BaseAdRequest.AdRequestBuilder()
                .setGamePackageName("org.example.webapp")
                .setGameVersionCode(1)
                .setAdUnitId("web-reward-slot-1")
                .setChannel("test");
        RewardedVideoAdInstance ad = new RewardedVideoAdInstance(null, activity, builder);
        Recorder firstError = new Recorder();
        ad.b(new an().setAction("onError").setCallback(firstError));
        waitFor(firstError);
        JSONObject noAd = (JSONObject) firstError.response.getContent();
        assertEquals(1003, noAd.getInt("errCode"));
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));

        // The page loads again at once: the SDK refuses it within the interval.
        Recorder secondError = new Recorder();
        ad.c(new an().setAction("offError"));
        ad.b(new an().setAction("onError").setCallback(secondError));
        ad.a(new Recorder());
        waitFor(secondError);
        JSONObject refused = (JSONObject) secondError.response.getContent();
        assertTrue(refused.getString("errMsg"), refused.getString("errMsg").endsWith("real errorCode: 40217"));
        SharedPrefsStore.getInstance().setVideoValue(0);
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
