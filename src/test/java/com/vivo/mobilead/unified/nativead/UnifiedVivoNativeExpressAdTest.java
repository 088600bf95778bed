package com.vivo.mobilead.unified.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnifiedVivoNativeExpressAdTest {

    /**
     * A native-express ad (a quick app's custom ad) asked for with no network sends its request,
     * and the SDK's failure reaches its listener, once, with no ad ready.
     */
    @Test
    public void loadWithoutNetworkReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(activity.getApplicationContext());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<String> events = new ArrayList<>();
        final VivoAdError[] failure = new VivoAdError[1];
        UnifiedVivoNativeExpressAd ad = new UnifiedVivoNativeExpressAd(activity,
                new AdParams.Builder("express-pos").build(), new UnifiedVivoNativeExpressListener() {
                    @Override
                    public void onAdReady(VivoNativeExpressView view) {
                        events.add("ready");
                    }

                    @Override
                    public void onAdShow(VivoNativeExpressView view) {
                        events.add("show");
                    }

                    @Override
                    public void onAdClose(VivoNativeExpressView view) {
                        events.add("close");
                    }

                    @Override
                    public void onAdClick(VivoNativeExpressView view, ClickInfo clickInfo) {
                        events.add("click");
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        events.add("failed");
                        failure[0] = vivoAdError;
                    }
                });

        ad.loadAd();
        for (int i = 0; i < 200 && failure[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(failure[0]);
        assertEquals(40216, failure[0].getCode());
        assertEquals(1, events.size());
    }
}
