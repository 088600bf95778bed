package com.vivo.hybrid.game.activities.pendant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The game's pendant (the activity's float over the game), as its manager shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-port")
public class GamePendantViewTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setField(PendantManager.getInstance(), "dismissed", false);
        MMKV closes = MMKVUtils.getGamePendantConfigMMKV();
        String[] keys = closes.allKeys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i].startsWith("game_pendant_close_data")) {
                closes.removeValueForKey(keys[i]);
            }
        }
    }

    /** The pendant's close mark shows at a size, and a finger on it takes the pendant off the game. */
    @Test
    public void aTapOnTheCloseMarkTakesThePendantAway() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GamePendantView pendant = new GamePendantView(game);
        pendant.show();
        // the pendant comes into sight 200 ms after it is added
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Finger.tap(pendant.findViewById(R.id.iv_widget_close));

        assertNull(pendant.getParent());
    }

    /** A time task whose level lies past every listed level is taken, and its score shows. */
    @Test
    public void aTimeTaskPastTheListedLevelsIsTaken() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GamePendantView pendant = new GamePendantView(game);
        PendantConfigBean task = new PendantConfigBean();
        task.type = 1;
        task.currentTimeLevel = PendantManager.getInstance().getMaxLevel() + 1;

        pendant.updateTask(task);

        assertEquals(View.VISIBLE, pendant.findViewById(R.id.tv_score_num).getVisibility());
    }
}
