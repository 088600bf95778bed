package com.vivo.hybrid.game.runtime.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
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

    /** Back closes an unrated dialog once; the 5 s timer that is then due counts no second close. */
    @Test
    public void backCountsOneUnratedCloseAndTheTimerNoSecond() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo",
                AppInfo.fromString(game, "{\"package\":\"com.example.ratedgame\",\"name\":\"Rated game\"}"));
        MMKVUtils.getTopRatingDialogShowMMKV().removeValueForKey("no_rating_times");
        try {
            assertTrue(new GameRatingPresenter((score, callback) -> { }).showRatingDlg());
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TopRatingDialog.DISMISS_DELAY_NO_RATING + 1000));
            assertEquals(1, MMKVUtils.getTopRatingDialogShowMMKV().getInt("no_rating_times", 0));
        } finally {
            MMKVUtils.getTopRatingDialogShowMMKV().removeValueForKey("no_rating_times");
        }
    }

    /** After a rated dialog, the next dialog of the same presenter closed unrated with back is counted. */
    @Test
    public void anUnratedCloseAfterAnEarlierRatingIsCounted() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo",
                AppInfo.fromString(game, "{\"package\":\"com.example.ratedgame\",\"name\":\"Rated game\"}"));
        MMKVUtils.getTopRatingDialogShowMMKV().removeValueForKey("no_rating_times");
        GameRatingPresenter presenter = new GameRatingPresenter((score, callback) -> { });
        try {
            assertTrue(presenter.showRatingDlg());
            shadowOf(Looper.getMainLooper()).idle();
            Dialog rated = ShadowDialog.getLatestDialog();
            Finger.tap(rated.findViewById(R.id.iv_top_rating_up));
            rated.dismiss();
            assertTrue(presenter.showRatingDlg());
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().onBackPressed();
            assertEquals(1, MMKVUtils.getTopRatingDialogShowMMKV().getInt("no_rating_times", 0));
        } finally {
            MMKVUtils.getTopRatingDialogShowMMKV().removeValueForKey("no_rating_times");
        }
    }
}
