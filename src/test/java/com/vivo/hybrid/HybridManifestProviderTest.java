package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.main.traffic.TrafficDbHelper;
import com.vivo.hybrid.main.traffic.TrafficRecordProvider;

import org.brivirel.persistence.HybridProvider;
import org.brivirel.persistence.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HybridManifestProviderTest {

    /** The manifest registers HybridProvider, so a ContentResolver reaches its tables by Uri alone. */
    @Test
    public void contentResolverReachesTheManifestProvider() {
        Context context = RuntimeEnvironment.getApplication();
        HybridProvider.a(Collections.<a_2>singletonList(TrafficDbHelper.getInstance(context)));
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
