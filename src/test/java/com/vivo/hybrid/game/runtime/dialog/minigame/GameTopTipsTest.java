package com.vivo.hybrid.game.runtime.dialog.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.feature.ad.adcard.ui.GameAdCardDialog;
import com.vivo.hybrid.game.feature.service.pay.GamePayUpdateDialog;
import com.vivo.hybrid.game.feature.service.pay.task.GamePayTaskDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.nettip.NetTipDialog;
import com.vivo.hybrid.game.jsruntime.nettip.NetTipStyleUtils;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkStatus;
import com.vivo.hybrid.game.main.titlebar.hanging.GameReplaceTipDialog;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppTipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tips the game shows at the top of its screen, each as its caller makes and shows it over the
 * game, at 360x800 and at 800x360: each tip's button shows its word and a finger on it takes its
 * action and closes the tip; the ad-free cards and the pay update dialog show their words.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTopTipsTest {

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

    /** The view shows these words, whole inside its window. */
    private static void assertShowsWords(String size, TextView view, String words) {
        assertEquals(size, words, view.getText().toString());
        OnScreen.assertWhole(size, view);
    }

    /** The network tip's cancel (NetworkMonitorManager's tip) shows its word and closes the tip. */
    @Test
    public void theNetTipsCancelShowsItsWordAndClosesTheTip() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            NetTipDialog tip = new NetTipDialog(game, null, new NetworkStatus(false, NetTipStyleUtils.NET_TIP_STYLE_NO_BUTTON));
            tip.show();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup cancel = tip.findViewById(R.id.net_tip_cancel);
            assertEquals(size, game.getString(R.string.dlg_cancel), ((TextView) cancel.getChildAt(0)).getText().toString());
            Finger.tap(cancel);
            assertFalse(size, tip.isShowing());
        }
    }

    /** The pay task tip's button (GamePayTaskManager's tip) shows its word and opens the task's page. */
    @Test
    public void thePayTaskTipsButtonShowsItsWordAndOpensTheTask() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            GamePayTaskDialog tip = new GamePayTaskDialog(game, "https://pay.example/task");
            tip.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(size, game.getString(R.string.dialog_confirm),
                    ((TextView) tip.findViewById(R.id.tv_pay_task_confirm)).getText().toString());
            Finger.tap(tip.findViewById(R.id.pay_task_btn));
            assertFalse(size, tip.isShowing());
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(size, "com.vivo.hybrid.game.main.webview.GameWebActivity", page.getComponent().getClassName());
        }
    }

    /**
     * The replace tip (GameHangingHelper's tip) asks whether to replace the game in the small window;
     * its confirm and cancel show their words and close the tip; the cancel leaves the game out of
     * picture-in-picture.
     */
    @Test
    public void theReplaceTipsCancelAndConfirmShowTheirWordsAndCloseTheTip() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            GameReplaceTipDialog tip = new GameReplaceTipDialog(game, "com.example.hanginggame", false);
            tip.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertShowsWords(size, tip.findViewById(R.id.game_replace_tip_text), game.getString(R.string.game_replace_tip_text));
            TextView cancel = tip.findViewById(R.id.game_replace_tip_cancel);
            assertEquals(size, game.getString(R.string.dlg_cancel), cancel.getText().toString());
            Finger.tap(cancel);
            assertFalse(size, tip.isShowing());
            assertFalse(size, game.isInPictureInPictureMode());

            tip = new GameReplaceTipDialog(game, "com.example.hanginggame", false);
            tip.show();
            shadowOf(Looper.getMainLooper()).idle();
            TextView confirm = tip.findViewById(R.id.game_replace_tip_confirm);
            assertEquals(size, game.getString(R.string.dialog_confirm), confirm.getText().toString());
            Finger.tap(confirm);
            assertFalse(size, tip.isShowing());
        }
    }

    /**
     * The shield tip (ShieldAppRealNameManager's tip) shows its message, and its button shows its
     * word and opens the parental controls.
     */
    @Test
    public void theShieldTipsButtonShowsItsWordAndOpensTheParentalControls() {
        for (String size : SIZES) {
            Activity game = gameAt(size);
            ShieldAppTipDialog tip = new ShieldAppTipDialog(game, "com.example.shieldgame", true);
            tip.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertShowsWords(size, tip.findViewById(R.id.shield_msg), game.getString(R.string.shield_msg));
            TextView button = tip.findViewById(R.id.shield_btn);
            assertEquals(size, game.getString(R.string.shield_btn), button.getText().toString());
            Finger.tap(button);
            assertFalse(size, tip.isShowing());
            Intent opened = shadowOf(game).getNextStartedActivity();
            assertTrue(size + ": " + opened, opened != null && String.valueOf(opened.getData()).contains("com.vivo.childintelligence"));
        }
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

    /** A finger on the ad-free card's button opens the member page once. */
    @Test
    public void theAdCardsButtonOpensTheMemberPageOnce() {
        Activity game = gameAt(SIZES[0]);
        GameAdCardDialog card = new GameAdCardDialog(game, GameAdCardDialog.AD_CARD_BEFORE, GameAdCardDialog.AD_CARD_VIP_USER_BUY);
        card.getDialog().show();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(card.findViewById(R.id.ad_card_before_btn));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getStringExtra("PARAM_H5_URL")).contains("adfree"));
        assertNull(shadowOf(game).getNextStartedActivity());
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
