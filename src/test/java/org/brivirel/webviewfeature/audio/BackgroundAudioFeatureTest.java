package org.brivirel.webviewfeature.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A web-view app's system.backgroundaudio calls, as its script's calls reach the feature: with no
 * source the player's status is "none" (2); playBackgroundAudio plays the url on the player, its
 * onPlay listeners hear it, and the state tells "playing" (1) and the source.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioFeatureTest {

    private static final String URL = "https://example.com/song.mp3";

    private static class Answer extends Callback2 {
        final AtomicReference<Response2> result = new AtomicReference<>();

        Answer() {
            super(null, "1", ApiTypes.ExecutionMode.ASYNC);
        }

        @Override
        public void callback(Response2 response) {
            result.set(response);
        }

        Response2 get() throws InterruptedException {
            for (int i = 0; i < 100 && result.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(result.get());
            return result.get();
        }
    }

    private static JSONObject state(ExtensionManager manager) throws Exception {
        Answer answer = new Answer();
        manager.invoke("system.backgroundaudio", "getBackgroundAudioPlayerState", "{}", "1", -1, answer);
        return (JSONObject) answer.get().getContent();
    }

    @Test
    public void playingAUrlIsHeardAndTold() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager manager = new ExtensionManager(null, hybridManager);

        assertEquals(2, state(manager).getInt("status"));

        Answer onPlay = new Answer();
        manager.invoke("system.backgroundaudio", "onPlay", "{}", "2", -1, onPlay);
        Answer play = new Answer();
        manager.invoke("system.backgroundaudio", "playBackgroundAudio",
                new JSONObject().put("dataUrl", URL).toString(), "3", -1, play);
        assertEquals(Response2.CODE_SUCCESS, play.get().getCode());
        assertEquals(Response2.CODE_SUCCESS, onPlay.get().getCode());

        JSONObject playing = state(manager);
        assertEquals(1, playing.getInt("status"));
        assertEquals(URL, playing.getString("dataUrl"));
    }
}
