package com.vivo.hybrid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.main.application.MainApplication;

import org.brivirel.runtime.ProviderManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform starts in the main process from the manifest and registers its providers. */
@RunWith(RobolectricTestRunner.class)
public class HybridApplicationTest {

    @Test
    public void startsInTheMainProcessAndRegistersItsProviders() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HybridApplication);
        assertTrue(((HybridApplication) RuntimeEnvironment.getApplication()).getApplication() instanceof MainApplication);
        assertNotNull(ProviderManager.getDefault().getProvider("package"));
        assertNotNull(ProviderManager.getDefault().getProvider("sysop"));
        assertNotNull(GameProviderManager.getDefault().getProvider("gamePackage"));
    }
}
