package com.vivo.hybrid.datashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.hybrid.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A system app reads the data the platform shares, by query and by call. */
@RunWith(RobolectricTestRunner.class)
public class DataShareProviderTest {

    @Test
    public void sharedDataIsQueriedAndTheInterceptUrlCalled() throws Exception {
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "url_black_list", "{\"local_url_black_List\":[\"com.example.a\"]}");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String data = null;
        for (int i = 0; i < 50 && data == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = resolver.query(DataShareHelper.contentUri, new String[] {"data"},
                    "dataKey=?", new String[] {"url_black_list"}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    data = cursor.getString(0);
                }
            }
        }
        assertEquals("{\"local_url_black_List\":[\"com.example.a\"]}", data);

        Bundle answer = resolver.call(DataShareHelper.contentUri, "get_web_intercept_url", null, null);
        assertTrue(answer.getString("get_web_intercept_url").length() > 0);
        assertTrue(answer.containsKey("version"));
    }

    /** Names asked for by a list of app ids, with no activity names, are answered. */
    @Test
    public void namesAreAnsweredForAListOfAppIds() {
        Bundle extras = new Bundle();
        extras.putStringArrayList("appId", new ArrayList<>(Collections.singletonList("com.vivo.hybrid.game")));
        Bundle answer = RuntimeEnvironment.getApplication().getContentResolver()
                .call(DataShareHelper.contentUri, "get_hybrid_name", null, extras);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_name),
                answer.getString("name_com.vivo.hybrid.game"));
    }
}
