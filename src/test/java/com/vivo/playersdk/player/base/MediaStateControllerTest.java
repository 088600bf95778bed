package com.vivo.playersdk.player.base;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.core.PlayerCore;
import com.vivo.playersdk.model.PlayerParams;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's state rules: a render start that arrives while a pause is pending is held back
 * and reported once playback starts; the play URL and container format come from the params.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStateControllerTest {

    @Test
    public void renderStartHeldByPendingPauseIsReplayedOnStart() {
        final boolean[] pendingPause = {true};
        IMediaPlayer player = (IMediaPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaPlayer.class}, (proxy, method, args) ->
                        method.getName().equals("pendingPause") ? pendingPause[0] : null);
        MediaStateController controller = new MediaStateController(player, new PlayerCore("test"),
                new Handler(Looper.getMainLooper()));
        final List<Constants.PlayerState> seen = new ArrayList<>();
        controller.setPlayerListener(new IPlayerListener() {
            @Override public void onStateChanged(Constants.PlayerState state) { seen.add(state); }
            @Override public void onVideoSizeChanged(int width, int height) { }
            @Override public void onError(int code, String message, Map<String, Object> extras) { }
            @Override public void onBufferingUpdate(int percent) { }
            @Override public void onBufferingSpeedUpdate(long speed) { }
            @Override public void onTrackChanged(int track) { }
            @Override public void onCmd(Constants.PlayCMD playCMD) { }
            @Override public void onReleased() { }
        });

        controller.notifyStateChanged(Constants.PlayerState.RENDER_STARTED);
        assertEquals(Constants.PlayerState.RENDER_STARTED, controller.getState());
        assertEquals(0, seen.size());

        pendingPause[0] = false;
        controller.notifyInfo(1002, 0, null);
        controller.notifyStateChanged(Constants.PlayerState.STARTED);
        assertEquals(Arrays.asList(Constants.PlayerState.RENDER_STARTED, Constants.PlayerState.STARTED), seen);
    }

    @Test
    public void playUrlAndContainerFormatFollowTheParams() {
        PlayerParams params = new PlayerParams();
        params.setPlayUrl("https://media.example/live/index.m3u8");
        params.setProxyUrl("http://proxy.local/index.m3u8");
        PlayerMediaInfo info = new PlayerMediaInfo();

        info.applyParams(params);
        assertEquals("https://media.example/live/index.m3u8", info.getPlayUrl());
        assertEquals("hls", info.getContainerFormat());

        params.setUseProxyCache(true);
        params.setPlayUrl("https://media.example/clip.mp4");
        info.applyParams(params);
        assertEquals("http://proxy.local/index.m3u8", info.getPlayUrl());
        assertEquals("mp4", info.getContainerFormat());
    }
}
