package com.vivo.hybrid.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class VivoPermissionCheckProviderTest {

    private static void install(Context context, String pkg, int uid, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    @Test
    public void callerMustBeSignedLikeThePlatform() {
        Context context = RuntimeEnvironment.getApplication();
        int platformUid = android.os.Process.myUid();
        shadowOf(context.getPackageManager()).setPackagesForUid(platformUid, context.getPackageName());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature("0a0b")};
        install(context, "com.example.signed", 10101, "0a0b");
        install(context, "com.example.other", 10102, "0c0d");
        VivoPermissionCheckProvider provider = VivoPermissionCheckProvider.getInstance();

        ShadowBinder.setCallingUid(10101);
        assertTrue(provider.isCallerAllowed(context));
        ShadowBinder.setCallingUid(10102);
        assertFalse(provider.isCallerAllowed(context));
    }
}
