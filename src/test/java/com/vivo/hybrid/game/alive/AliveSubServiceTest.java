package com.vivo.hybrid.game.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.vivo.hybrid.game.GameLaunchDispatcher;
import com.vivo.hybrid.game.runtime.provider.Launcher;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AliveSubServiceTest {

    /**
     * A game launch from the game center keeps a game slot warm: AliveSubManager starts the
     * slot's AliveSubService$AliveSubService<id>, which runs in that slot's ":Game<id>" process (the
     * one the manager later looks up and kills) and marks its launcher slot active.
     */
    @Test
    public void gameCenterLaunchStartsTheKeepAliveServiceOfAGameSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameLaunchDispatcher.keepAliveForSubGame(app, "com.vivo.quickgamecenter");
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        // the platform's start starts services of its own first
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && (started.getComponent() == null || !started.getComponent()
                .getClassName().startsWith(AliveSubService.class.getName() + "$")));
        assertNotNull(started);
        ServiceInfo info = app.getPackageManager().getServiceInfo(started.getComponent(), 0);
        assertEquals(app.getPackageName() + ":Game" + AliveSubManager.getInstance().getLauncherId(),
                info.processName);

        @SuppressWarnings("unchecked")
        Class<? extends Service> slot = (Class<? extends Service>) Class.forName(info.name);
        Robolectric.buildService(slot, started).create().startCommand(0, 1);
        Launcher.LauncherInfo launcher = null;
        for (int i = 0; i < 100 && (launcher == null || launcher.activeAt == 0); i++) {
            Thread.sleep(20);
            launcher = Launcher.getLauncherInfo(app, "com.vivo.hybrid.game.alive_sub_service");
        }
        assertTrue(launcher.activeAt > 0);
    }
}
