package com.vivo.hybrid.ad.adcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.ao;
import org.brivirel.bridge.f_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A quick app's custom (native-express) ad as service.ad's preloadAd asks for it: the SDK's
 * UnifiedVivoNativeExpressAd sends its request, and with no network the SDK's failure reaches
 * the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAdLoaderNoAdTest {

    private static class Recorder extends f_2 {
        final List<ao> responses = new ArrayList<>();

        @Override
        public void a(ao response) {
            responses.add(response);
        }
    }

    @Test
    public void noAdReachesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppContextHolder.setAppContext(activity.getApplicationContext());
        AdParamsProvider.Builder builder = new AdParamsProvider.Builder()
                .setPackageName("org.example.quickapp")
                .setVersionCode(1)
                .setPosId("custom-slot-1")
                .setChannel("test");
        Recorder callback = new Recorder();

        new CustomAdLoader(activity, builder, callback).loadAd();
        for (int i = 0; i < 100 && callback.responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, callback.responses.size());
        JSONObject noAd = (JSONObject) callback.responses.get(0).getContent();
        assertTrue(noAd.getString("errMsg"), noAd.getString("errMsg").endsWith("real errorCode: 40216"));
    }
}
