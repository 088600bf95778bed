package com.vivo.hybrid.game.runtime.hapjs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource the installed package does not hold is reported to the file-not-found handler the
 * game process sets, and the caller still gets a CacheException; a resource that is there is not.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFileNotFoundTest {

    @After
    public void tearDown() {
        Cache.setDefaultFileNotFoundHandler(null);
    }

    @Test
    public void missingResourceIsReportedAndThrown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = "com.demo.missing";
        File resourceDir = new File(Cache.getResourceRootDir(context), pkg);
        assertTrue(resourceDir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(resourceDir, "manifest.json"))) {
            out.write("{\"package\":\"com.demo.missing\",\"name\":\"Demo\"}".getBytes(StandardCharsets.UTF_8));
        }
        final List<String> missing = new ArrayList<>();
        Cache.setDefaultFileNotFoundHandler(new Cache.FileNotFoundHandler() {
            @Override
            public void onFileNotFound(String p, String path) {
                missing.add(p + path);
            }
        });
        Cache cache = new CacheStorage(context).getCache(pkg);

        assertNotNull(cache.get("/manifest.json"));
        assertTrue(missing.isEmpty());
        try {
            cache.get("/img/none.png");
            fail("a missing resource must throw");
        } catch (CacheException expected) {
            // the caller hears of it too
        }
        assertEquals(1, missing.size());
        assertEquals("com.demo.missing/img/none.png", missing.get(0));
    }
}
