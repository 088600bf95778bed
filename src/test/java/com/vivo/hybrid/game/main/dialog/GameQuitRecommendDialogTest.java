package com.vivo.hybrid.game.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameQuitRecommendDialogTest {

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
    }

    /**
     * At 360x800 and 800x360 the quit dialog's four-column grid gives each game a cell at least as
     * wide as its icon, and its exit shows its word and a finger on it takes the exit's action.
     */
    @Test
    public void gridCellsHoldTheirIconsAndExitShowsItsWord() {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        for (String screen : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(screen);
            GameRuntime.getInstance().setLand(screen.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            List<GameListItemBean> games = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                GameListItemBean bean = new GameListItemBean();
                bean.setPkgName("com.example.game" + i);
                bean.setGameName("Recommended game " + i);
                bean.setIcon("/icon.png");
                games.add(bean);
            }
            GameQuitRecommendDialog dialog = new GameQuitRecommendDialog(game, "portrait", "com.example.quitgame",
                    (view, data, position) -> { });
            dialog.setRecommendList(games);
            List<View> exits = new ArrayList<>();
            dialog.setOnCancelListener((View.OnClickListener) exits::add);
            try {
                dialog.show();
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView list = dialog.findViewById(R.id.quit_recommend_recycler_view);
                assertEquals(screen, 4, list.getChildCount());
                for (int i = 0; i < 4; i++) {
                    View cell = list.getChildAt(i);
                    View icon = cell.findViewById(R.id.game_item_recom_icon);
                    assertTrue(screen + " cell " + cell.getWidth() + " icon " + icon.getWidth(),
                            icon.getWidth() > 0 && icon.getHeight() > 0 && cell.getWidth() >= icon.getWidth());
                }
                GameOsButton exit = dialog.findViewById(R.id.quit_recommend_game_list_exit);
                assertTrue(screen, exit.getButtonTextView().getText().length() > 0);
                Finger.tap(exit);
                assertEquals(screen, 1, exits.size());
            } finally {
                dialog.dismiss();
            }
        }
    }

    /** The quit dialog, built as the title bar's exit guide builds it, lists the recommended games. */
    @Test
    public void quitDialogListsTheRecommendedGames() {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<GameListItemBean> games = new ArrayList<>();
        for (String name : new String[] {"First game", "Second game"}) {
            GameListItemBean bean = new GameListItemBean();
            bean.setPkgName("com.example." + name.split(" ")[0].toLowerCase());
            bean.setGameName(name);
            bean.setIcon("/icon.png");
            games.add(bean);
        }
        GameQuitRecommendDialog dialog = new GameQuitRecommendDialog(game, "portrait", "com.example.quitgame",
                (view, data, position) -> { });
        dialog.setRecommendList(games);
        try {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            RecyclerView list = dialog.findViewById(R.id.quit_recommend_recycler_view);
            assertEquals(2, list.getChildCount());
            assertEquals("Second game",
                    ((TextView) list.getChildAt(1).findViewById(R.id.game_item_recom_tv)).getText().toString());
        } finally {
            dialog.dismiss();
        }
    }
}
