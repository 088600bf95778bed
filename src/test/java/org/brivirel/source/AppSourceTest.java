package org.brivirel.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.brivirel.e.e_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSourceTest {

    /** The source of a launch travels in the intent and reads back whole. */
    @Test
    public void sourceTravelsInTheLaunchIntent() {
        e_2 entry = new e_2();
        entry.a("com.example.entry");
        e_2 source = new e_2();
        source.a("com.example.launcher");
        source.c("shortcut");
        source.a("scene", "dialog");
        source.b("channel", "sdk");
        source.b("entry", entry.j().toString());
        Intent intent = new Intent().putExtra(AppSource.EXTRA_SOURCE, source.j().toString());

        AppSource read = AppSource.fromIntent(intent);

        assertEquals("com.example.launcher", read.getPackageName());
        assertEquals("shortcut", read.getType());
        assertEquals("dialog", read.getExtras().get("scene"));
        assertEquals("sdk", read.getChannelInfo());
        assertEquals("com.example.entry", ((e_2) read).i().c());
        assertNull(AppSource.fromIntent(new Intent()));
        assertNull(AppSource.parse("not json"));

        source.a(true);
        assertFalse(source.j().has(AppSource.KEY_EXTRA));
    }
}
