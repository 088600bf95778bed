package org.brivirel.features.storage.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.brivirel.vcard.bridge.ApplicationContext;
import org.brivirel.vcard.features.storage.data.ProviderStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A card's storage, as the card runtime's ProviderStorage reaches the platform's storage provider
 * (content://{package}.storage): values set are read back by key and by index, each package has
 * its own store, and delete and clear empty it.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {

    @Test
    public void aCardStoresItsValuesInThePlatformProvider() {
        Application app = RuntimeEnvironment.getApplication();
        org.brivirel.vcard.runtime.RuntimeEnvironment.getInstance().init(app, app.getPackageName());
        Robolectric.setupContentProvider(StorageProvider.class, app.getPackageName() + ".storage");
        ProviderStorage card = new ProviderStorage(new ApplicationContext(app, "com.example.card"));
        ProviderStorage other = new ProviderStorage(new ApplicationContext(app, "com.example.other"));

        assertTrue(card.setValue("city", "Lyon"));
        assertTrue(card.setValue("area", "Rhone"));
        assertEquals("Lyon", card.getValue("city"));
        assertEquals(2, card.getLength());
        assertEquals("area", card.getKey(0));
        assertEquals("Lyon", card.getEntries().get("city"));
        assertNull(other.getValue("city"));

        assertTrue(card.removeValue("city"));
        assertNull(card.getValue("city"));
        assertTrue(card.clear());
        assertEquals(0, card.getLength());
    }
}
