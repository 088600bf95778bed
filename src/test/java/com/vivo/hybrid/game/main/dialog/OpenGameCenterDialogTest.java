package com.vivo.hybrid.game.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.shortcut.GameShortcutInfoEntity;
import com.vivo.hybrid.game.config.shortcut.RecentLikeGame;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exit dialogs whose four game tiles share one row: open-game-center and sold-out. */
@RunWith(RobolectricTestRunner.class)
public class OpenGameCenterDialogTest {

    private static final String[] SCREENS = {"w360dp-h800dp-port", "w800dp-h360dp-land"};

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
    }

    /**
     * With four recent games, at 360x800 and 800x360 the open-game-center dialog shows all four
     * tiles side by side with their names and play times, its message, confirm and cancel show
     * their words, and a finger on cancel closes it.
     */
    @Test
    public void fourRecentGamesShareTheRowAndCancelCloses() {
        for (String screen : SCREENS) {
            Activity game = openScreen(screen);
            GameShortcutInfoEntity info = new GameShortcutInfoEntity();
            GameShortcutInfoEntity.ExitWindow exitWindow = info.new ExitWindow();
            exitWindow.recentLikeGameList = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                RecentLikeGame recent = new RecentLikeGame();
                recent.gameName = "Recent game " + i;
                recent.pkgName = "com.example.recent" + i;
                recent.totalTime = 30 * i;
                exitWindow.recentLikeGameList.add(recent);
            }
            GameShortcutDialog dialog = new GameShortcutDialog(game, "com.example.exitgame", exitWindow);
            try {
                dialog.show();
                shadowOf(Looper.getMainLooper()).idle();
                assertTilesShareTheRow(dialog);
                assertWord(dialog.findViewById(R.id.open_game_center_msg));
                assertWord(((GameOsButton) dialog.findViewById(R.id.open_game_center_confirm)).getButtonTextView());
                assertWord(((GameOsButton) dialog.findViewById(R.id.open_game_center_cancel)).getButtonTextView());
                Finger.tap(dialog.findViewById(R.id.open_game_center_cancel));
                assertFalse(screen, dialog.isShowing());
            } finally {
                dialog.dismiss();
            }
        }
    }

    /** With two recent games the open-game-center dialog still opens, its first two tiles named. */
    @Test
    public void twoRecentGamesStillOpenTheDialog() {
        Activity game = openScreen(SCREENS[0]);
        GameShortcutInfoEntity.ExitWindow exitWindow = new GameShortcutInfoEntity().new ExitWindow();
        exitWindow.recentLikeGameList = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            RecentLikeGame recent = new RecentLikeGame();
            recent.gameName = "Recent game " + i;
            exitWindow.recentLikeGameList.add(recent);
        }
        GameShortcutDialog dialog = new GameShortcutDialog(game, "com.example.exitgame", exitWindow);
        try {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            TextView second = dialog.findViewById(R.id.game_icon2).findViewById(R.id.text_app_name);
            assertEquals("Recent game 2", second.getText().toString());
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * A sold-out game with four related games: at 360x800 and 800x360 its dialog shows all four
     * tiles side by side with their names and play counts, and its confirm, with its word, closes it.
     */
    @Test
    public void soldOutDialogShowsFourRelatedGamesAndConfirmCloses() {
        for (String screen : SCREENS) {
            Activity game = openScreen(screen);
            GameSoldOutBean soldOut = new GameSoldOutBean();
            soldOut.relateGameList = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                GameSoldOutBean.GameRelateItemBean item = new GameSoldOutBean.GameRelateItemBean();
                item.gameName = "Related game " + i;
                item.pkgName = "com.example.related" + i;
                item.playCountDesc = "12" + i;
                soldOut.relateGameList.add(item);
            }
            GameSoldOutDialog dialog = new GameSoldOutDialog(game, "com.example.soldoutgame", "Sold out game",
                    soldOut, false, false);
            try {
                dialog.show();
                shadowOf(Looper.getMainLooper()).idle();
                assertTilesShareTheRow(dialog);
                assertWord(((GameOsButton) dialog.findViewById(R.id.tv_sold_out_confirm)).getButtonTextView());
                Finger.tap(dialog.findViewById(R.id.tv_sold_out_confirm));
                assertFalse(screen, dialog.isShowing());
            } finally {
                dialog.dismiss();
            }
        }
    }

    /** A finger on the sold-out dialog's confirm runs its confirm listener once. */
    @Test
    public void soldOutConfirmRunsItsListenerOnce() {
        Activity game = openScreen(SCREENS[0]);
        GameSoldOutDialog dialog = new GameSoldOutDialog(game, "com.example.soldoutgame", "Sold out game",
                new GameSoldOutBean(), false, false);
        final int[] confirmed = {0};
        dialog.setOnConfirmListener(v -> confirmed[0]++);
        try {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            Finger.tap(dialog.findViewById(R.id.tv_sold_out_confirm));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(1, confirmed[0]);
        } finally {
            dialog.dismiss();
        }
    }

    private static Activity openScreen(String screen) {
        RuntimeEnvironment.setQualifiers(screen);
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        GameRuntime.getInstance().setLand(screen.endsWith("land"));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Each tile lies on screen after the one before it, as wide as its icon, with its name and its line below. */
    private static void assertTilesShareTheRow(Dialog dialog) {
        int windowWidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        int previousRight = 0;
        for (int id : new int[] {R.id.game_icon1, R.id.game_icon2, R.id.game_icon3, R.id.game_icon4}) {
            View tile = dialog.findViewById(id);
            int[] at = new int[2];
            tile.getLocationInWindow(at);
            String where = "tile " + tile.getResources().getResourceEntryName(id) + " at " + at[0] + " width "
                    + tile.getWidth() + " on a screen of " + windowWidth;
            assertTrue(where, tile.isShown() && tile.getWidth() > 0 && tile.getHeight() > 0);
            assertTrue(where, at[0] >= previousRight && at[0] + tile.getWidth() <= windowWidth);
            previousRight = at[0] + tile.getWidth();
            for (int text : new int[] {R.id.text_app_name, R.id.text_app_desc}) {
                TextView view = tile.findViewById(text);
                assertTrue(where, view.getWidth() > 0 && view.getHeight() > 0 && view.getLineCount() > 0
                        && view.getWidth() <= tile.getWidth());
            }
            int icon = tile.findViewById(R.id.image_app_icon).getWidth();
            assertTrue(where, icon > 0 && tile.getWidth() >= icon);
        }
    }

    private static void assertWord(View view) {
        assertTrue(view + " shows no word", view.isShown() && ((TextView) view).getText().length() > 0
                && view.getWidth() > 0);
    }
}
