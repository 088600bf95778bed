package com.vivo.hybrid.game.runtime.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-port")
public class GameRatingPresenterTest {

    private final Object earlierApp = ReflectionHelpers.getField(GameRuntime.getInstance(), "mAppInfo");

    @After
    public void tearDown() {
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo", earlierApp);
    }

    /** The rating dialog's like and dislike buttons show; a finger on like rates the game up. */
    @Test
    public void aTapOnLikeRatesTheGameUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo",
                AppInfo.fromString(game, "{\"package\":\"com.example.ratedgame\",\"name\":\"Rated game\"}"));
        List<Boolean> rates = new ArrayList<>();
        GameRatingPresenter presenter = new GameRatingPresenter((score, callback) -> rates.add(score));
        assertTrue(presenter.showRatingDlg());
        shadowOf(Looper.getMainLooper()).idle();
        TopRatingDialog dialog = (TopRatingDialog) ShadowDialog.getLatestDialog();
        try {
            assertTrue(dialog.findViewById(R.id.iv_top_rating_down).getHeight() > 0);
            Finger.tap(dialog.findViewById(R.id.iv_top_rating_up));
            assertEquals(1, rates.size());
            assertTrue(rates.get(0));
        } finally {
            dialog.dismiss();
        }
    }
}
