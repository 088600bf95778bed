package com.vivo.widget.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.widgets.video.PooledVideoPlayer;
import org.brivirel.widgets.video.PlayerTask;
import org.brivirel.widgets.video.VideoPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player pool a running app's video views share, reached as AppRuntime registers it. */
@RunWith(RobolectricTestRunner.class)
public class VivoPlayerManagerTest {

    @Before
    public void setUp() {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        ProviderManager.getDefault().addProvider("PlayerManagerProvider", new VivoPlayerManagerFactory());
    }

    @After
    public void tearDown() {
        ProviderManager.getDefault().removeProvider("PlayerManagerProvider");
    }

    @Test
    public void anIdlePlayerGoesToTheNextTaskAndItsFormerTaskLetsItGo() {
        PlayerTask<VideoPlayer> first = new PlayerTask<>();
        first.setSource(Uri.parse("https://example.com/a.mp4"));
        PooledVideoPlayer player = first.getPooledPlayer();
        assertNotNull(player);

        PlayerTask<VideoPlayer> second = new PlayerTask<>();
        second.setSource(Uri.parse("https://example.com/b.mp4"));

        assertSame(player, second.getPooledPlayer());
        assertNull(first.getPooledPlayer());
        assertEquals("https://example.com/b.mp4", String.valueOf(player.getSourceUri()));
    }

    @Test
    public void noTaskInPictureInPictureMeansNoPipPlayer() {
        PlayerTask<VideoPlayer> task = new PlayerTask<>();
        task.setSource(Uri.parse("https://example.com/c.mp4"));
        assertNotNull(task.getPooledPlayer());
        assertNull(VivoPlayerManager.getInstance().getPipPlayer());
    }
}
