package com.vivo.hybrid.game.jsruntime.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installing a game plugin archive into the plugin directory. */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {

    private static File zip(File file, String... namesAndContents) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void pluginArchiveIsExtractedIntoItsDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File archive = zip(new File(context.getCacheDir(), "p1.zip"),
                "plugin.json", "{\"name\":\"p1\"}", "js/main.js", "var a = 1;");

        PluginInstaller.install(context, "p1", archive);

        assertTrue(PluginInstaller.isInstalled(context, "p1"));
        File main = PluginInstaller.getFileInPluginDir(context, "p1", "js/main.js");
        assertEquals("var a = 1;", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void archiveWithoutPluginJsonOrNotAZipIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File noJson = zip(new File(context.getCacheDir(), "p2.zip"), "js/main.js", "var a = 1;");
        try {
            PluginInstaller.install(context, "p2", noJson);
            fail("installed a plugin without plugin.json");
        } catch (CacheException e) {
            assertEquals(200, e.getErrorCode());
        }
        assertFalse(PluginInstaller.isInstalled(context, "p2"));

        File notZip = new File(context.getCacheDir(), "p3.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        try {
            PluginInstaller.install(context, "p3", notZip);
            fail("installed a file that is no archive");
        } catch (CacheException e) {
            assertEquals(102, e.getErrorCode());
        }
        assertFalse(PluginInstaller.isInstalled(context, "p3"));
    }
}
