package com.vivo.hybrid.game.feature.ad.rewardad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.qq.e.ads.RewardvideoPortraitADActivity;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager;
import com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderActivity;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game rendered offscreen in the ":Gameos1" slot shows a GDT rewarded video; the SDK's start
 * goes through the offscreen screen to the slot's wrapper, which runs in that slot's process.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardActivityAdapterTest {

    private static void setProcessName(String name) throws Exception {
        Field field = ProcessUtils2.class.getDeclaredField("sProcessName");
        field.setAccessible(true);
        field.set(null, name);
    }

    @After
    public void tearDown() throws Exception {
        setProcessName(null);
        GameVideoAdManager.getInstance().setVideoAdInfo(null);
    }

    @Test
    public void offscreenRewardedVideoOpensTheSlotsWrapper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName() + ":Gameos1");
        // what a rewarded video load leaves for the show
        GameVideoAdManager.getInstance().setVideoAdInfo(new GameVideoAdManager.VivoVideoAdInfo());
        OffscreenRenderActivity screen = new OffscreenRenderActivity(app, "com.example.game");

        screen.startActivity(new Intent(screen, RewardvideoPortraitADActivity.class));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardActivityAdapter.QQGameAdos1.class.getName(), started.getComponent().getClassName());
        ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(app.getPackageName() + ":Gameos1", info.activityInfo.processName);
    }

    /** In a game slot, the game screen's start of the SDK's video goes through the hooks to the slot's wrapper. */
    @Test
    public void gameScreenRewardedVideoOpensTheSlotsWrapper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName() + ":Game2");
        GameVideoAdManager.getInstance().setVideoAdInfo(new GameVideoAdManager.VivoVideoAdInfo());
        RuntimeActivity screen = Robolectric.buildActivity(RuntimeActivity.class).create().get();

        screen.startActivity(new Intent(screen, RewardvideoPortraitADActivity.class));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardActivityAdapter.QQGameAd2.class.getName(), started.getComponent().getClassName());
    }
}
