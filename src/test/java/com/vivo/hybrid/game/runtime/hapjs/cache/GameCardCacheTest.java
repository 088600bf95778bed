package com.vivo.hybrid.game.runtime.hapjs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed game card is found among the installed cards with its manifest, and removing it
 * deletes its resources and tells the game-card listeners only.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCardCacheTest {

    /** The storage is one per process: the platform's start in an earlier test made it on that test's context. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = CacheStorage.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void installedCardIsListedAndItsRemovalTellsTheCardListeners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String card = "gamecard:/com.demo.game";
        File resourceDir = new File(GameCardCacheDir.getResourceRootDir(context), card);
        assertTrue(resourceDir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(resourceDir, "manifest.json"))) {
            out.write("{\"package\":\"com.demo.game\",\"name\":\"Demo\",\"type\":\"game\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }

        final List<String> cardEvents = new ArrayList<>();
        final List<String> gameEvents = new ArrayList<>();
        CacheStorage storage = CacheStorage.getInstance(context);
        storage.addGameCardPackageListener(new RecordingListener(cardEvents));
        storage.addPackageListener(new RecordingListener(gameEvents));

        List<Cache> cards = storage.availableGameCardCaches();
        assertEquals(1, cards.size());
        assertTrue(cards.get(0) instanceof GameCardCache);
        assertEquals("Demo", cards.get(0).getAppInfo().getName());
        assertTrue(storage.hasCache(card));

        cards.get(0).uninstall();

        assertFalse(resourceDir.exists());
        assertFalse(storage.hasCache(card));
        assertEquals(1, cardEvents.size());
        assertEquals("removed " + card, cardEvents.get(0));
        assertTrue(gameEvents.isEmpty());
    }

    /**
     * In a game process, where the platform refuses the hybrid package's context, removing a card
     * still ends with the card listeners told of it.
     */
    @Test
    public void removalInAGameProcessWhoseHybridContextIsRefusedTellsTheCardListeners() throws Exception {
        Context refusing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Context createPackageContext(String packageName, int flags) {
                throw new SecurityException("createPackageContext refused");
            }
        };
        Field processName = ProcessUtils2.class.getDeclaredField("sProcessName");
        processName.setAccessible(true);
        Object before = processName.get(null);
        processName.set(null, "com.vivo.hybrid:Game0");
        try {
            String card = "gamecard:/com.demo.game";
            final List<String> cardEvents = new ArrayList<>();
            CacheStorage storage = CacheStorage.getInstance(refusing);
            storage.addGameCardPackageListener(new RecordingListener(cardEvents));

            storage.getCache(card).uninstall();

            assertEquals(1, cardEvents.size());
            assertEquals("removed " + card, cardEvents.get(0));
        } finally {
            processName.set(null, before);
            newProcess();
        }
    }

    private static class RecordingListener implements PackageListener {
        private final List<String> mEvents;

        RecordingListener(List<String> events) {
            mEvents = events;
        }

        @Override
        public void onPackageInstalled(String pkg, AppInfo info) {
            mEvents.add("installed " + pkg);
        }

        @Override
        public void onPackageUpdated(String pkg, AppInfo info) {
            mEvents.add("updated " + pkg);
        }

        @Override
        public void onPackageRemoved(String pkg) {
            mEvents.add("removed " + pkg);
        }
    }
}
