package org.brivirel.webviewfeature.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's service.alipay getAliPaymentType, as its script's call reaches the
 * feature: "app" only with an Alipay app newer than version 73, else the H5 pay page ("h5").
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayFeatureTest {

    private static String paymentType(Integer alipayVersion) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (alipayVersion != null) {
            PackageInfo alipay = new PackageInfo();
            alipay.packageName = "com.eg.android.AlipayGphone";
            alipay.versionCode = alipayVersion;
            shadowOf(activity.getPackageManager()).installPackage(alipay);
        }
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        Response2 response = new ExtensionManager(null, hybridManager)
                .invoke("service.alipay", "getAliPaymentType", "{}", "1", -1);
        assertEquals(Response2.CODE_SUCCESS, response.getCode());
        return String.valueOf(response.getContent());
    }

    @Test
    public void appPayNeedsAnAlipayAppNewerThan73() {
        assertEquals("h5", paymentType(null));
        assertEquals("h5", paymentType(73));
        assertEquals("app", paymentType(74));
    }
}
