package com.vivo.hybrid.privately.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.bridge.HybridManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device queries a page makes through the platform's private device feature. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHandlerTest {

    /** isTrue5G on a phone whose network has no NR connection answers false. */
    @Test
    public void nrStateIsFalseWithoutAnNrConnection() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setServiceState(new ServiceState());
        final List<String> answers = new ArrayList<>();
        ActionRequest request = new ActionRequest().setAction("isTrue5G")
                .setHybridManager(new HybridManager(page, null)).setCallback(new FeatureCallback() {
                    @Override
                    public void answer(ActionResponse response) {
                        answers.add(response.getCode() + " " + response.getContent());
                    }
                });

        DeviceHandler.getNrState(request);

        assertEquals(List.of("0 {\"\":false}"), answers);
    }
}
