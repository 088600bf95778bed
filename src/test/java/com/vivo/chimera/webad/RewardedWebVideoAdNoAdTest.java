package com.vivo.chimera.webad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.TimeUnit;

import org.brivirel.bridge.Response2;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.view.WebRootView;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's rewarded video (the instance chimera's service.ad makes for
 * createRewardedVideoAd): its presenter asks the SDK's post-roll video ad (BackVivoVideoAd,
 * BackVideoAd) for an ad at once; with no ad server reachable the SDK's answer (no network, 40216)
 * reaches the page's onError listener, and a reload within the SDK's request interval is refused
 * (40217) without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedWebVideoAdNoAdTest {

    private static class Recorder extends FeatureCallback {
        ActionResponse response;

        @Override
        public void answer(ActionResponse response) {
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
        ad.addListener(new ActionRequest().setAction("onError").setCallback(firstError));
        waitFor(firstError);
        JSONObject noAd = (JSONObject) firstError.response.getContent();
        assertEquals(1003, noAd.getInt("errCode"));
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));

        // The page loads again at once: the SDK refuses it within the interval.
        Recorder secondError = new Recorder();
        ad.removeListener(new ActionRequest().setAction("offError"));
        ad.addListener(new ActionRequest().setAction("onError").setCallback(secondError));
        ad.load(new Recorder());
        waitFor(secondError);
        JSONObject refused = (JSONObject) secondError.response.getContent();
        assertTrue(refused.getString("errMsg"), refused.getString("errMsg").endsWith("real errorCode: 40217"));
        SharedPrefsStore.getInstance().setVideoValue(0);
    }

    /**
     * A web app's page, in its app's view (the WebRootView the app's activity manager gives it),
     * makes its rewarded video through service.ad and drives it by that id through
     * service.ad.rewardedVideo: each call answers once, load with the SDK's no-ad answer, show with
     * its refusal, and destroy with success.
     */
    @Test
    public void aPagesAdMadeByServiceAdAnswersThroughTheRewardedVideoFeature() throws Exception {
        WebFeatureCalls calls = webApp();
        int id = (Integer) calls.listen("service.ad", "createRewardedVideoAd", "{\"adUnitId\":\"web-reward-slot-1\"}").poll().getContent();
        BlockingQueue<Response2> errors = calls.listen("service.ad.rewardedVideo", "onError", "{}", id);
        // the call's own answer: the listener is on before the main thread, which has not run since
        // the ad was made, hands it the ad's own first load's answer
        assertNotNull(errors.poll(5, TimeUnit.SECONDS));
        JSONObject noAd = (JSONObject) calls.next(errors).getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));
        BlockingQueue<Response2> load = calls.listen("service.ad.rewardedVideo", "load", "{}", id);
        noAd = (JSONObject) calls.next(load).getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));
        errors.clear();
        BlockingQueue<Response2> show = calls.listen("service.ad.rewardedVideo", "show", "{}", id);
        assertEquals(Response2.CODE_GENERIC_ERROR, calls.next(show).getCode());
        assertEquals(1106, ((JSONObject) calls.next(errors).getContent()).getInt("errCode"));
        assertEquals(Response2.CODE_SUCCESS, calls.next(calls.listen("service.ad.rewardedVideo", "destroy", "{}", id)).getCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(load.poll(200, TimeUnit.MILLISECONDS));
        assertNull(show.poll());
    }

    /**
     * A page's interstitial ad, made by service.ad, answers a show once: with the SDK's refusal
     * while it holds no ad config (no server reached, 40212).
     */
    @Test
    public void aPagesInterstitialAdAnswersAShowOnce() throws Exception {
        WebFeatureCalls calls = webApp();
        int id = (Integer) calls.call("service.ad", "createInterstitialAd", "{\"adUnitId\":\"web-insert-slot-1\"}").getContent();
        BlockingQueue<Response2> show = calls.listen("service.ad.interstitial", "show", "{}", id);
        JSONObject noAd = (JSONObject) calls.next(show).getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40212"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(show.poll(200, TimeUnit.MILLISECONDS));
    }

    /** A page's call on an ad id the app does not hold answers 203 in the app's view. */
    @Test
    public void anUnknownAdAnswers203() throws Exception {
        WebFeatureCalls calls = webApp();
        Response2 load = calls.next(calls.listen("service.ad.rewardedVideo", "load", "{}", 4242));
        assertEquals(203, load.getCode());
        assertEquals("no such rewardedVideoAd instance", load.getContent());
        assertEquals(203, calls.next(calls.listen("service.ad.rewardedVideo", "destroy", "{}", 4242)).getCode());
    }

    /** A launched web-view app's calls: its view is its WebRootView, ads reach no network. */
    private static WebFeatureCalls webApp() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        calls.app.initHapContext(new org.brivirel.webviewapp.bridge.a.WebAppHybridView(new WebRootView(calls.activity), calls.app), "com.example.app");
        Runtime.getInstance().setContext(calls.activity.getApplicationContext());
        shadowOf((ConnectivityManager) calls.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        VivoAdManager.getInstance().init(calls.activity.getApplicationContext());
        VideoShowTracker.getInstance().setLastShowTime(0);
        VideoShowTracker.getInstance().setShown(false);
        File manifest = new File(org.brivirel.runtime.AppResources.PackageResources.of(calls.activity, "com.example.app").getRoot(), "manifest.json");
        manifest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write("{\"package\":\"com.example.app\",\"versionCode\":1}".getBytes("UTF-8"));
        }
        ProviderManager.getDefault().addProvider("AppInfoProvider", new AppInfoProvider());
        return calls;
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
