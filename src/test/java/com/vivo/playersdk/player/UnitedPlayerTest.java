package com.vivo.playersdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player wrapper opens a local media file through the ExoPlayer behind it and reports it
 * prepared, with the file's duration; with the players' disk cache set up, the bytes read stay in it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitedPlayerTest {

    /** One second of 8 kHz mono 16-bit silence as a WAV file. */
    private static File writeWav(File dir) throws Exception {
        int rate = 8000;
        int dataSize = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(dataSize);
        File file = new File(dir, "media_test.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static UnitedPlayer openAndWaitPrepared(Context context, File file) throws Exception {
        UnitedPlayer player = new UnitedPlayer(context, Constants.PlayerType.EXO_PLAYER);
        final boolean[] prepared = {false};
        player.setOnPreparedListener(mp -> prepared[0] = true);
        player.setDataSource(file.getAbsolutePath());
        player.prepareAsync();
        long deadline = System.currentTimeMillis() + 10000;
        while (!prepared[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(prepared[0]);
        return player;
    }

    @Test
    public void opensLocalFileAndReportsPrepared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UnitedPlayer player = openAndWaitPrepared(context, writeWav(context.getCacheDir()));
        assertEquals(Constants.PlayerState.PREPARED, player.getCurrentPlayState());
        assertEquals(1000, player.getDuration());
        player.release();
    }

    /** Once the players' disk cache is set up, what the player reads is kept in it. */
    @Test
    public void readsGoThroughTheDiskCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (CacheManager.getCache() == null) {
            File dir = new File(context.getCacheDir(), "media_cache_" + System.nanoTime());
            CacheManager.initialize(10 * 1024 * 1024, CacheManager.EVICTOR_TYPE_LRUS, dir.getAbsolutePath());
        }
        long before = CacheManager.getCache().getCacheSpace();
        File dir = new File(context.getCacheDir(), "src_" + System.nanoTime());
        dir.mkdirs();
        UnitedPlayer player = openAndWaitPrepared(context, writeWav(dir));
        player.release();
        assertTrue(CacheManager.getCache().getCacheSpace() > before);
    }
}
