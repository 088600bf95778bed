package org.brivirel.features.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import org.brivirel.vcard.bridge.ApplicationContext;
import org.brivirel.vcard.features.storage.data.ProviderStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The platform's storage provider, as the manifest names it, through its own caller (the
 * card runtime's ProviderStorage): the platform's own process stores and reads back a card's
 * values; another app, not signed as the platform, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {

    @Test
    public void thePlatformStoresACardsValuesAndOtherAppsAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        org.brivirel.vcard.runtime.RuntimeEnvironment.getInstance().init(app, app.getPackageName());
        Robolectric.setupContentProvider(StorageProvider.class, app.getPackageName() + ".storage");
        ProviderStorage card = new ProviderStorage(new ApplicationContext(app, "com.example.card"));

        assertTrue(card.setValue("city", "Lyon"));
        assertEquals("Lyon", card.getValue("city"));

        int otherUid = Process.myUid() + 1;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new Signature[] {new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setPackagesForUid(otherUid, "com.example.other");
        ShadowBinder.setCallingUid(otherUid);
        assertNull(card.getValue("city"));
        assertFalse(card.setValue("city", "Nice"));
        ShadowBinder.setCallingUid(Process.myUid());
        assertEquals("Lyon", card.getValue("city"));
    }
}
