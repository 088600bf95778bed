package com.vivo.widget.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.widgets.video.d_2;
import org.brivirel.widgets.video.h;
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
        h<VideoPlayer> first = new h<>();
        first.setSource(Uri.parse("https://example.com/a.mp4"));
        d_2 player = first.k();
        assertNotNull(player);

        h<VideoPlayer> second = new h<>();
        second.setSource(Uri.parse("https://example.com/b.mp4"));

        assertSame(player, second.k());
        assertNull(first.k());
        assertEquals("https://example.com/b.mp4", String.valueOf(player.getSourceUri()));
    }

    @Test
    public void noTaskInPictureInPictureMeansNoPipPlayer() {
        h<VideoPlayer> task = new h<>();
        task.setSource(Uri.parse("https://example.com/c.mp4"));
        assertNotNull(task.k());
        assertNull(VivoPlayerManager.getInstance().getPipPlayer());
    }
}
