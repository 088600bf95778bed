package com.vivo.hybrid.game.utils.download.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.internal.io.FileSystem;

import org.junit.Test;

/**
 * The game's download cache: a committed download stands at its own file name, an aborted one
 * leaves nothing, and past the size limit the least recently used entry goes first.
 */
public class DiskLruCacheTest {

    private static void put(DiskLruCache cache, String key, int size) throws Exception {
        DiskLruCache.DiskLruCacheEditor editor = cache.edit(key);
        try (OutputStream meta = editor.newOutputStream(0); OutputStream body = editor.newOutputStream(1)) {
            meta.write('m');
            body.write(new byte[size]);
        }
        editor.commit();
    }

    @Test
    public void commitAbortAndLeastRecentlyUsedEviction() throws Exception {
        File dir = Files.createTempDirectory("lru").toFile();
        DiskLruCache cache = DiskLruCache.open(FileSystem.SYSTEM, dir, 0, 2, 250);

        put(cache, "a.png", 100);
        assertTrue(new File(dir, "a.png").isFile());
        assertEquals(100, cache.get("a.png").getLength(1));

        DiskLruCache.DiskLruCacheEditor editor = cache.edit("b.png");
        assertNull(cache.edit("b.png"));
        editor.newOutputStream(1).close();
        editor.abort();
        assertNull(cache.get("b.png"));
        assertFalse(new File(dir, "b.png").exists());

        put(cache, "c.png", 100);
        new File(dir, "a.png").setLastModified(System.currentTimeMillis() - 60000);
        new File(dir, "c.png").setLastModified(System.currentTimeMillis() - 30000);
        assertNotNull(cache.get("a.png"));
        put(cache, "d.png", 100);

        assertNull(cache.get("c.png"));
        assertNotNull(cache.get("a.png"));
        assertNotNull(cache.get("d.png"));
    }
}
