package com.vivo.hybrid.game.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.hybrid.game.feature.ad.adcard.ui.GameAdCardDialog;
import com.vivo.hybrid.game.feature.service.pay.GamePayUpdateDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Game dialogs whose words the layout holds (the code only sizes them), each made and shown over the
 * game as its caller does, at 360x800 and at 800x360: the words show whole inside the window.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDialogWordsTest {

    private static final String[] SIZES = {"w360dp-h800dp-port", "w800dp-h360dp-land"};

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
    }

    private static Activity gameAt(String size) {
        RuntimeEnvironment.setQualifiers(size);
        GameRuntime.getInstance().setLand(size.endsWith("land"));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void assertShowsWords(String size, TextView view, String words) {
        Rect seen = new Rect();
        assertEquals(size, words, view.getText().toString());
        assertTrue(size + " " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }

    /** Each ad-free card (GameAdCardManager's tip: before, after and used) labels its button. */
    @Test
    public void theAdCardsButtonShowsItsWord() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            for (int type : new int[] {GameAdCardDialog.AD_CARD_BEFORE, GameAdCardDialog.AD_CARD_AFTER, GameAdCardDialog.AD_CARD_USED}) {
                GameAdCardDialog card = new GameAdCardDialog(game, type, GameAdCardDialog.AD_CARD_VIP_USER_BUY);
                card.getDialog().show();
                shadowOf(Looper.getMainLooper()).idle();
                assertShowsWords(size + " card " + type, card.findViewById(R.id.tv_confirm), game.getString(R.string.dialog_confirm));
                card.dismiss();
            }
        }
    }

    /** The pay update dialog says why it offers the update. */
    @Test
    public void thePayUpdateDialogShowsItsTips() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            GamePayUpdateDialog update = new GamePayUpdateDialog(game);
            update.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertShowsWords(size, update.findViewById(R.id.game_pay_update_tips), game.getString(R.string.game_pay_update_tips));
            update.dismiss();
        }
    }
}
