package com.vivo.hybrid.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    // DeviceInfo caches the IMEI for the life of the process; an earlier test may have left it set.
    @Before
    public void clearImeiCache() throws Exception {
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    // With the phone state permissions granted, the IMEI the telephony service gives reaches the
    // caller through the device id provider.
    @Test
    public void imeiComesFromTheTelephonyService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei("867530900000001");

        assertEquals("867530900000001", DeviceInfo.getImei(app));
    }

    // Asked before the phone state permissions are granted, the caller gets no IMEI; once they
    // are granted, the telephony service's IMEI is read.
    @Test
    public void imeiIsReadOnceThePermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei("867530900000001");
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        assertEquals("", DeviceInfo.getImei(app));

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PRIVILEGED_PHONE_STATE");

        assertEquals("867530900000001", DeviceInfo.getImei(app));
    }
}
