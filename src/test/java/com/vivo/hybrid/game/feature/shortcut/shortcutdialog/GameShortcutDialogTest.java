package com.vivo.hybrid.game.feature.shortcut.shortcutdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GameShortcutDialogTest {

    private static final String GAME = "com.example.shortcutgame";

    /**
     * The quit-shortcut dialog of an installed game: a finger on cancel closes it with no shortcut,
     * one on confirm asks the launcher to pin the game's shortcut and closes it.
     */
    @Test
    public void confirmPinsTheGamesShortcutAndCancelClosesWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrescoUtils.initialize(app);
        File dir = new File(Cache.getResourceRootDir(CacheStorage.getInstance(app).getContext()), GAME);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.json"))) {
            out.write(("{\"package\":\"" + GAME + "\",\"name\":\"Shortcut game\",\"versionCode\":1,"
                    + "\"type\":\"game\"}").getBytes(StandardCharsets.UTF_8));
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the game screen records its start source at its start (GameLauncherActivity)
        GameRuntime.getInstance().initTimeAndSource(game, GAME);
        for (int i = 0; i < 60 && GameRuntime.getInstance().getStartSource() == null; i++) {
            Thread.sleep(50);
        }
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // the dialog's icon animation loops until it is dismissed: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);

        GameShortcutDialog cancelled = new GameShortcutDialog(game, GAME, GAME, "Shortcut game", null, null, null);
        try {
            cancelled.show();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Finger.tap(cancelled.findViewById(R.id.fs_quit_shortcut_cancel));
            // the tap's click waits behind the next frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(cancelled.isShowing());
            assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        } finally {
            cancelled.dismiss();
        }

        GameShortcutDialog confirmed = new GameShortcutDialog(game, GAME, GAME, "Shortcut game", null, null, null);
        try {
            confirmed.show();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Finger.tap(confirmed.findViewById(R.id.fs_quit_shortcut_confirm));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(confirmed.isShowing());
            assertEquals(1, shortcuts.getPinnedShortcuts().size());
            assertEquals(GAME, shortcuts.getPinnedShortcuts().get(0).getId());
        } finally {
            confirmed.dismiss();
        }
    }

    /**
     * The dialog's panel holds the game's icon (at 360x800 and 800x360): hidden until the dialog
     * shows, it slides in with the icon in it.
     */
    @Test
    public void thePanelHoldsTheGamesIconAndShowsItOnceShown() {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            GameRuntime.getInstance().setLand(size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameShortcutDialog dialog = new GameShortcutDialog(game, GAME, GAME, "Shortcut game", null, null, null);
            try {
                dialog.create();
                View panel = dialog.findViewById(R.id.layout1);
                View icon = dialog.findViewById(R.id.fs_quit_shortcut_icon);
                assertSame(size, panel, icon.getParent().getParent());
                assertEquals(size, View.INVISIBLE, panel.getVisibility());
                dialog.show();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                assertTrue(size, icon.isShown() && icon.getWidth() > 0);
            } finally {
                dialog.dismiss();
                GameRuntime.getInstance().setLand(false);
            }
        }
    }
}
