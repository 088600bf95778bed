package org.brivirel.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.main.traffic.TrafficDbHelper;
import com.vivo.hybrid.main.traffic.TrafficRecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HybridProviderTest {

    @Test
    public void trafficRecordsReachTheirTableThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        HybridProvider.a(Collections.<a_2>singletonList(TrafficDbHelper.getInstance(context)));
        HybridProvider provider = Robolectric.buildContentProvider(HybridProvider.class)
                .create(HybridProvider.a(context)).get();
        Uri traffic = TrafficRecordProvider.getContentUri(context);

        ContentValues values = new ContentValues();
        values.put("appId", "org.example.app");
        values.put("received_bytes", 1024);
        Uri row = provider.insert(traffic, values);
        assertNotNull(row);
        assertTrue(row.toString().startsWith(traffic.toString() + "/"));

        try (Cursor cursor = provider.query(traffic,
                new String[] {"appId", "received_bytes", "app_state"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("org.example.app", cursor.getString(0));
            assertEquals(1024, cursor.getLong(1));
            // the table's own default, from the schema the table created
            assertEquals(-1, cursor.getInt(2));
        }

        // a path no table registered is answered by none
        Uri unknown = Uri.parse("content://" + HybridProvider.a(context) + "/unknown");
        assertNull(provider.query(unknown, null, null, null, null));
        assertNull(provider.insert(unknown, values));
    }
}
