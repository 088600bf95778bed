package com.vivo.hybrid.game.feature.subscribe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameSubscribeDialogTest {

    private final boolean earlierLand = GameRuntime.getInstance().isLand();

    @After
    public void tearDown() {
        for (Dialog left : ShadowDialog.getShownDialogs()) {
            left.dismiss();
        }
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", earlierLand);
    }

    /**
     * The subscribe dialog with its one template row (as the dialog walk shows it) shows
     * the row's tips mark at 360x800 and 800x360, and a finger on the mark opens the tips dialog.
     */
    @Test
    public void aTapOnTheRowsTipsMarkOpensTheTipsDialog() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            VAlertDialog dialog = new GameSubscribeDialog(game, "com.example.subscribegame").show();
            shadowOf(Looper.getMainLooper()).idle();
            ImageView tips = dialog.findViewById(R.id.game_subscribe_item_tips);
            assertNotNull(size, tips.getDrawable());
            OnScreen.assertWhole(size + " tips mark", tips);
            Finger.tap(tips);
            Dialog opened = ShadowDialog.getLatestDialog();
            assertNotSame(size, dialog, opened);
            assertTrue(size, opened.isShowing() && opened.findViewById(R.id.game_subscribe_tips_list) != null);
            opened.dismiss();
            dialog.dismiss();
        }
    }
}
