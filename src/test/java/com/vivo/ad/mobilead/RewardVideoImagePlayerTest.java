package com.vivo.ad.mobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoImagePlayerTest {

    private static class Events implements VideoListener {
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onVideoStart() { names.add("start"); }
        @Override public void onVideoPrepared() { names.add("prepared"); }
        @Override public void onVideoError(int what, int extra, String msg) { names.add("error " + what); }
        @Override public void onVideoPause() { names.add("pause"); }
        @Override public void onVideoResume() { names.add("resume"); }
        @Override public void onVideoCompletion() { names.add("completion"); }
        @Override public void onVideoProgress(long position, long duration) { names.add("progress " + position + "/" + duration); }
    }

    private static void waitFor(Events events, String name) throws InterruptedException {
        for (int i = 0; i < 100 && !events.names.contains(name); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A still-image reward with a material time of one second shows its image from the material
     * cache, ticks progress each second and ends at the material time.
     */
    @Test
    public void imageRewardEndsAtItsMaterialTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        String url = "https://material.example/reward.png";
        File file = new File(AdInfoParser.getInstance().getFilePath(url));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdItem2 adItem = new AdItem2(new JSONObject("{\"adConfig\":{\"imgTextMaterialTime\":1}}"));
        Events events = new Events();

        RewardVideoImagePlayer player = new RewardVideoImagePlayer(app);
        player.setAdItemData(adItem);
        player.setMediaCallback(events);
        player.setVideoPath(url, "app", "", 1);
        player.start();
        waitFor(events, "completion");

        assertEquals("prepared", events.names.get(0));
        assertEquals("start", events.names.get(1));
        assertTrue(events.names.toString(), events.names.contains("progress 0/1000"));
        assertEquals("completion", events.names.get(events.names.size() - 1));
        assertEquals(1000, player.getDuration());
    }
}
