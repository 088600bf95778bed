package com.vivo.hybrid.main.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.hybrid.common.CallbackRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageListManagerTest {

    @Test
    public void gamePackagesAreToldByTheirNameUnlessTheRegistrySays() {
        PackageListManager manager = PackageListManager.getInstance();
        assertTrue(manager.isGamePackage("com.example.minigame"));
        assertTrue(manager.isGamePackage("com.example.quickgame"));
        assertTrue(manager.isGamePackage("com.vivominigame.example"));
        assertFalse(manager.isGamePackage("com.example.app"));

        // A type the platform registered decides first: 2 is a game, anything else is not.
        CallbackRegistry.getInstance().putInteger("com.example.app", 2);
        CallbackRegistry.getInstance().putInteger("com.other.minigame", 1);
        assertTrue(manager.isGamePackage("com.example.app"));
        assertFalse(manager.isGamePackage("com.other.minigame"));
    }
}
