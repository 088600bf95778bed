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

import com.vivo.hybrid.distribution.AppInfoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;

import org.brivirel.bridge.Response2;
import org.brivirel.bridge.an;
import org.brivirel.bridge.ao;
import org.brivirel.bridge.f_2;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewfeature.WebFeatureCalls;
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

    /**
     * A web app's page makes its rewarded video through service.ad and drives it by that id through
     * service.ad.rewardedVideo: the SDK's no-ad answer reaches its onError listener, and a show
     * with no ad is refused.
     */
    @Test
    public void aPagesAdMadeByServiceAdAnswersThroughTheRewardedVideoFeature() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        Runtime.getInstance().setContext(calls.activity.getApplicationContext());
        shadowOf((ConnectivityManager) calls.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        VivoAdManager.getInstance().init(calls.activity.getApplicationContext());
        VideoShowTracker.getInstance().setLastShowTime(0);
        VideoShowTracker.getInstance().setShown(false);
        File manifest = new File(org.brivirel.runtime.c.e_2.a(calls.activity, "com.example.app").getRoot(), "manifest.json");
        manifest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write("{\"package\":\"com.example.app\",\"versionCode\":1}".getBytes("UTF-8"));
        }
        ProviderManager.getDefault().addProvider("AppInfoProvider", new AppInfoProvider());

        Response2 created = calls.call("service.ad", "createRewardedVideoAd", "{\"adUnitId\":\"web-reward-slot-1\"}");
        int id = (Integer) created.getContent();
        BlockingQueue<Response2> errors = calls.listen("service.ad.rewardedVideo", "onError", "{}", id);
        calls.next(errors); // the call's own answer; the listener's come after it
        // the ad's first load may end before the listener is on: the page loads it again
        BlockingQueue<Response2> load = calls.listen("service.ad.rewardedVideo", "load", "{}", id);
        calls.next(load);
        calls.next(load);
        JSONObject noAd = (JSONObject) calls.next(errors).getContent();
        if (noAd.getInt("errCode") == 1105) { // the first load had not ended: its answer follows
            noAd = (JSONObject) calls.next(errors).getContent();
        }
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));
        errors.clear();
        BlockingQueue<Response2> show = calls.listen("service.ad.rewardedVideo", "show", "{}", id);
        calls.next(show);
        assertEquals(Response2.CODE_GENERIC_ERROR, calls.next(show).getCode());
        assertEquals(1106, ((JSONObject) calls.next(errors).getContent()).getInt("errCode"));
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
