package com.vivo.hybrid.game.feature.storage.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.hybrid.game.feature.storage.data.internal.GameLocalStorage;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's localStorage: values kept per package in its own database, one value per key.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLocalStorageTest {

    private GameLocalStorage storage(String pkg) {
        return new GameLocalStorage(new ApplicationContext(RuntimeEnvironment.getApplication(), pkg));
    }

    @Test
    public void keepsOneValuePerKeyAndPackage() {
        GameLocalStorage storage = storage("com.game.a");
        storage.set("level", "1");
        storage.set("coins", "20");
        storage.set("level", "2");
        assertEquals("2", storage.get("level"));
        assertEquals(2, storage.entries().size());
        assertNull(storage("com.game.b").get("level"));

        storage.delete("level");
        assertArrayEquals(new String[] {"coins"}, storage.allKeys());
        storage.clear();
        assertTrue(storage.entries().isEmpty());
    }
}
