package com.vivo.hybrid.game.runtime.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void selectKeepsSlotOfPackageAndGivesNewPackageAnotherSlot() {
        Context context = RuntimeEnvironment.getApplication();
        Launcher.LauncherInfo first = Launcher.select(context, "com.test.game.one");
        assertNotNull(first);
        assertEquals("com.test.game.one", first.pkg);

        Launcher.LauncherInfo second = Launcher.select(context, "com.test.game.two");
        assertNotNull(second);
        assertNotEquals(first.id, second.id);

        assertEquals(first.id, Launcher.select(context, "com.test.game.one").id);
        assertEquals(second.id, Launcher.select(context, "com.test.game.two").id);
    }
}
