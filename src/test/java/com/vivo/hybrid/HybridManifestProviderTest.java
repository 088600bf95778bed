package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.main.traffic.TrafficRecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HybridManifestProviderTest {

    /** The manifest registers HybridProvider and the start its tables, so a ContentResolver reaches them by Uri alone. */
    @Test
    public void contentResolverReachesTheManifestProvider() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri traffic = TrafficRecordProvider.getContentUri(context);

        ContentValues values = new ContentValues();
        values.put("appId", "org.example.manifest");
        values.put("received_bytes", 2048);
        Uri row = resolver.insert(traffic, values);
        assertNotNull(row);

        try (Cursor cursor = resolver.query(traffic, new String[] {"appId", "received_bytes"},
                "appId = ?", new String[] {"org.example.manifest"}, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(2048, cursor.getLong(1));
        }
    }
}
