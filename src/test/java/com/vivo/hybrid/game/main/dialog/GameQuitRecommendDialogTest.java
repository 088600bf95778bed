package com.vivo.hybrid.game.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameQuitRecommendDialogTest {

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
