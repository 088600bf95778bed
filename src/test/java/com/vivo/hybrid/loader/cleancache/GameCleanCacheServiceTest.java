package com.vivo.hybrid.loader.cleancache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class GameCleanCacheServiceTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A start-clean message to the bound clean-cache service scans the installed games and,
     * in each game whose cache passes the size floor, deletes the temporary files unused for more
     * than a day; recent ones, other files and smaller games' caches stay.
     */
    @Test
    public void startCleanRemovesStaleTempFilesOfLargeGameCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV store = MMKVUtils.getDefaultMMKV();
        // earlier runs in this process leave their scan and clean times in the shared store
        for (String key : new String[] {"gameCleanCacheScannerLastTime", "gameCleanCacheCleanerLastTime",
                "gameCleanCacheScannerOverCounts", "gameCleanCacheNames"}) {
            store.removeValueForKey(key);
        }
        long now = System.currentTimeMillis();
        File bigDir = gameCacheDir(app, "big.vivominigame");
        sparseFile(new File(bigDir, "res.bin"), 210L * 1024 * 1024).setLastModified(now - 3 * DAY);
        File bigStale = sparseFile(new File(bigDir, "stale.tmp"), 1024);
        bigStale.setLastModified(now - 3 * DAY);
        File bigRecent = sparseFile(new File(bigDir, "recent.tmp"), 1024);
        bigRecent.setLastModified(now - DAY / 2);
        File smallDir = gameCacheDir(app, "small.vivominigame");
        File smallStale = sparseFile(new File(smallDir, "stale.tmp"), 1024 * 1024);
        smallStale.setLastModified(now - 3 * DAY);

        GameCleanCacheService service = Robolectric.buildService(GameCleanCacheService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(GameCleanCacheService.newIntent(app)));
        Message start = Message.obtain();
        start.what = 1;
        messenger.send(start);
        shadowOf(Looper.getMainLooper()).idle();

        long deadline = System.currentTimeMillis() + 10000;
        while ((store.decodeLong("gameCleanCacheScannerLastTime") == 0 || bigStale.exists()
                || !TextUtils.isEmpty(store.decodeString("gameCleanCacheNames"))) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(bigStale.exists());
        assertTrue(bigRecent.exists());
        assertTrue(new File(bigDir, "res.bin").exists());
        assertTrue(smallStale.exists());
    }

    private static File gameCacheDir(Application app, String pkg) {
        new File(Cache.getResourceRootDir(app), pkg).mkdirs();
        return new ApplicationContext(app, pkg).getCacheDir();
    }

    private static File sparseFile(File file, long length) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }
}
