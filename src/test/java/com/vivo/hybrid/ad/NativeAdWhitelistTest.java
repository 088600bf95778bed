package com.vivo.hybrid.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.instance.NativeAdInstance;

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
 * Native family, quick-app side: a quick app's native ad (the instance the ad feature creates for
 * createNativeAd, driven through the service.ad.native feature) asked to load by an app that the
 * platform's native ad whitelist does not name is refused (1006) before any request goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdWhitelistTest {

    private static class Recorder extends FeatureCallback {
        final List<ActionResponse> responses = new ArrayList<>();

        @Override
        public void answer(ActionResponse response) {
            responses.add(response);
        }
    }

    @Test
    public void anAppOutsideTheWhitelistIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdParamsProvider.Builder builder = new AdParamsProvider.Builder()
                .setPackageName("org.example.quickapp")
                .setVersionCode(1)
                .setPosId("native-slot-1")
                .setChannel("test");
        NativeAdInstance ad = new NativeAdInstance(activity, builder);
        String instanceId = String.valueOf(InstanceManager.getInstance().createInstance(ad));
        NativeAd feature = new NativeAd();

        Recorder onError = new Recorder();
        feature.invokeRequest((Request) new Request().setAction("onError").setRawParams("{}").setInstanceId(instanceId).setCallback(onError));
        feature.invokeRequest((Request) new Request().setAction("load").setRawParams("{}").setInstanceId(instanceId).setCallback(new Recorder()));
        for (int i = 0; i < 40 && onError.responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(onError.responses.size() >= 1);
        JSONObject refused = (JSONObject) onError.responses.get(0).getContent();
        assertEquals(1006, refused.getInt("errCode"));
    }
}
