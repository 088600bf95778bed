package com.vivo.hybrid.game.runtime.hapjs.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A game card package must be signed before it is put in place. */
@RunWith(RobolectricTestRunner.class)
public class GameCardInstallerTest {

    @Test
    public void unsignedCardArchiveIsRefusedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File archive = new File(context.getCacheDir(), "card.rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"package\":\"com.test.card\"}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File resourceDir = new File(context.getCacheDir(), "resource/com.test.card");
        File signatureFile = new File(context.getCacheDir(), "signature/com.test.card");

        try {
            new GameCardInstaller(context, "gamecard:/com.test.card", archive).install(resourceDir, signatureFile);
            fail("an unsigned card was installed");
        } catch (CacheException expected) {
            // refused
        }
        assertFalse(resourceDir.exists());
        assertFalse(signatureFile.exists());
        assertFalse(archive.exists());
    }
}
