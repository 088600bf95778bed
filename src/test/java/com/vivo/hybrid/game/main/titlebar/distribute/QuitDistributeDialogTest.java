package com.vivo.hybrid.game.main.titlebar.distribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.distribute.recommend.GameRecommendConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuitDistributeDialogTest {

    private final boolean earlierLand = GameRuntime.getInstance().isLand();

    @After
    public void tearDown() {
        Dialog left = ShadowDialog.getLatestDialog();
        if (left != null) {
            left.dismiss();
        }
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", earlierLand);
    }

    /**
     * The strong exit dialog (exitLandStrategy 3) with 17 games, shown as
     * QuitDistributeHelper shows it, keeps its title, list, cancel and download inside the window at
     * 360x800 and 800x360; a finger on download, with no game center on the phone, tells the user
     * to go to the game center and closes the dialog at both sizes.
     */
    @Test
    public void strongDialogKeepsItsTitleListAndButtonsInsideAndDownloadAnswers() {
        StringBuilder games = new StringBuilder();
        for (int i = 0; i < 17; i++) {
            games.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"pkgName\":\"com.example.g")
                    .append(i).append("\",\"gameName\":\"Game ").append(i).append("\",\"gameps\":\"p").append(i).append("\"}");
        }
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameDistributeConfig config = JSONObject.parseObject("{\"exitLandStrategy\":3,\"apk\":{\"id\":1,"
                    + "\"pkgName\":\"com.vivo.minigamecenter\",\"size\":7932},\"rpkGames\":[" + games + "]}",
                    GameDistributeConfig.class);
            GameRecommendConfig recommend = JSONObject.parseObject("{\"token\":\"t\",\"games\":[{\"channelInfo\":\"c\","
                    + "\"pkgName\":\"com.vivo.minigamecenter\"}]}", GameRecommendConfig.class);
            QuitDistributeDialog dialog = new QuitDistributeDialog(game, config, recommend);
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();

            OnScreen.assertWords(size + " title", dialog.findViewById(R.id.font_75s_title));
            OnScreen.assertWhole(size + " list", dialog.findViewById(R.id.nestedScrollLayout));
            OnScreen.assertWhole(size + " cancel", dialog.findViewById(R.id.quit_distribute_cancel));
            OnScreen.assertWhole(size + " download", dialog.findViewById(R.id.quit_distribute_confirm));
            ShadowToast.reset();
            Finger.tap(dialog.findViewById(R.id.quit_distribute_confirm));
            assertFalse(size, dialog.isShowing());
            assertEquals(size, game.getString(R.string.game_distribute_dialog_to_to_gamecenter),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
