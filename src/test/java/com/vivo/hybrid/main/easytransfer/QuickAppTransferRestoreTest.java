package com.vivo.hybrid.main.easytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.hybrid.main.easytransfer.controller.MultiFileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * On the new phone the transfer app restores the quick apps' desktop shortcuts. The transfer
 * service's binder hands the restore to the class its manifest meta-data names
 * (QuickAppBackupRestore, after the caller's signature check); the backup's shortcut list and icons
 * become pinned shortcuts through TransferShortcutService.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAppTransferRestoreTest {

    @Test
    public void restoreRecreatesTheShortcutsOfTheBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(EasyTransferManager.class, "sInstance", null);

        // what the old phone sent: the shortcut list and, in the temporary folder, its icon
        File icons = new File(app.getExternalFilesDir(null), "temp_transfer_shortcut_image");
        assertTrue(icons.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(icons, "com.example.news.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject shortcut = new JSONObject().put("pkg", "com.example.news").put("name", "News")
                .put("type", "app").put("path", "/").put("source", "")
                .put("iconRelativePath", "transfer_shortcut_image/com.example.news.png");
        File json = new File(app.getCacheDir(), MultiFileHelper.shortcutInfoFilePath);
        assertTrue(json.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(new JSONObject().put("shortcutInfos", new JSONArray().put(shortcut)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }

        Intent bind = new Intent(app, TransferShortcutService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TransferShortcutService.class),
                Robolectric.setupService(TransferShortcutService.class).onBind(bind));

        final AtomicInteger finished = new AtomicInteger(Integer.MIN_VALUE);
        QuickAppBackupRestore restore = new QuickAppBackupRestore();
        assertTrue(restore.onInit(app, 3));
        assertTrue(restore.onRestore(new ProgressCallBack() {
            @Override
            public void onProgress(long processed) {
            }

            @Override
            public void onFinish(int result) {
                finished.set(result);
            }
        }));
        for (int i = 0; i < 200 && finished.get() == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(0, finished.get());
        boolean pinned = false;
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            pinned |= "com.example.news".equals(info.getIntent().getStringExtra("EXTRA_APP"))
                    && "News".contentEquals(info.getShortLabel());
        }
        assertTrue(pinned);
    }

    @Test
    public void backupStillSendsTheFilesPackedBeforeAMissingLastFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MultiFileHelper.class, "instance", null);
        File icons = new File(app.getExternalFilesDir(null), "transfer_shortcut_image");
        assertTrue(icons.mkdirs());
        File icon = new File(icons, "com.example.news.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(new byte[]{1, 2, 3});
        }

        // the shortcut list is gone by the time the backup reaches it
        MultiFileHelper helper = MultiFileHelper.getInstance(app);
        helper.prepare();
        helper.addFile(icon.getAbsolutePath());
        helper.addFile(new File(app.getCacheDir(), MultiFileHelper.shortcutInfoFilePath).getAbsolutePath());
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] chunk = new byte[64 * 1024];
        for (int n; (n = helper.readNextChunk(chunk)) != -1; ) {
            sent.write(chunk, 0, n);
        }
        helper.close();

        ZipInputStream archive = new ZipInputStream(new ByteArrayInputStream(sent.toByteArray()));
        ZipEntry entry = archive.getNextEntry();
        assertNotNull(entry);
        assertEquals("transfer_shortcut_image/com.example.news.png", entry.getName());
    }
}
