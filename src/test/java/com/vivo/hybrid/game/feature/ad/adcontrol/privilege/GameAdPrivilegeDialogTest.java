package com.vivo.hybrid.game.feature.ad.adcontrol.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAccountGoldBean;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAdPrivilegeTipDialog;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The ad privilege's bottom dialogs (login tip, type 3; probation tip, type 4), as the menu's
 * dialog walk-through (TestAllDialogManager) shows them over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdPrivilegeDialogTest {

    // the login the log in button starts: its manager keeps the game screen it is made with
    private final Object earlierLogin = ReflectionHelpers.getStaticField(GameLoginVerifyCodeManager.class,
            "sGameLoginVerifyCodeManager");
    private final int earlierAuthStatus = ReflectionHelpers.getField(GameOnAuthDialogHelper.getInstance(),
            "mAuthDialogStatus");

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
        ReflectionHelpers.setStaticField(GameLoginVerifyCodeManager.class, "sGameLoginVerifyCodeManager", earlierLogin);
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(earlierAuthStatus);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void theButtonsShowTheirWordsAndTakeTheirTapsInPortrait() {
        tapTheButtons(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theButtonsShowTheirWordsAndTakeTheirTapsInLandscape() {
        tapTheButtons(true);
    }

    /**
     * Each button shows its word; on the login tip, log in starts the login and cancel closes the
     * tip; on the probation tip, cancel closes it and the game center button closes it and
     * refreshes the privilege.
     */
    private void tapTheButtons(boolean land) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameRuntime.getInstance().setLand(land);

        GameAdPrivilegeDialog login = new GameAdPrivilegeDialog(game, 3, 2, null);
        login.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView logIn = login.findViewById(R.id.tv_ad_privilege_positive);
        TextView cancel = login.findViewById(R.id.tv_ad_privilege_negative);
        assertEquals(game.getString(R.string.ad_privilege_login), logIn.getText().toString());
        assertEquals(game.getString(R.string.dlg_cancel), cancel.getText().toString());
        Finger.tap(logIn);
        // the game's own login dialog is on its way; the tip stays until the game stops
        assertEquals(GameOnAuthDialogHelper.ON_LOGIN_DIALOG_SHOW,
                (int) ReflectionHelpers.getField(GameOnAuthDialogHelper.getInstance(), "mAuthDialogStatus"));
        assertTrue(login.isShowing());
        Finger.tap(cancel);
        assertFalse(login.isShowing());

        final int[] refreshed = {0};
        GameAdPrivilegeDialog probation = new GameAdPrivilegeDialog(game, 4, 2, "vivogame://game.vivo.com/openjump");
        probation.setRefreshCallBack(() -> refreshed[0]++);
        probation.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView gameCenter = probation.findViewById(R.id.tv_ad_privilege_positive);
        assertEquals(game.getString(R.string.ad_privilege_game_center), gameCenter.getText().toString());
        Finger.tap(probation.findViewById(R.id.tv_ad_privilege_negative));
        assertFalse(probation.isShowing());
        assertEquals(0, refreshed[0]);

        probation.show();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(gameCenter);
        assertFalse(probation.isShowing());
        assertEquals(1, refreshed[0]);
    }

    /**
     * The privilege's top tip (GameAdControlManager's) shows the account's coins in its gold row,
     * beside the row's coins label, for an account with coins, and hides the row, its words with it,
     * for one with none.
     */
    @Test
    public void theTipsGoldRowShowsTheAccountsCoinsAndHidesWithoutThem() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            GameRuntime.getInstance().setLand(size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameAccountGoldBean coins = new GameAccountGoldBean();
            coins.setAccountType(GameAdPrivilegeTipDialog.GAME_ACCOUNT_GOLD_TYPE_1);
            coins.setTotalGoldCoins(2000);
            GameAdPrivilegeTipDialog withCoins = new GameAdPrivilegeTipDialog(game, coins);
            withCoins.show();
            shadowOf(Looper.getMainLooper()).idle();
            TextView gold = withCoins.findViewById(R.id.ad_tip_gold_text);
            assertTrue(size, gold.isShown() && gold.getWidth() > 0);
            assertEquals(size, game.getString(R.string.game_ad_privilege_tip_gold_1, 2000), gold.getText().toString());
            TextView coinsLabel = withCoins.findViewById(R.id.ad_gold_num);
            assertEquals(size, game.getString(R.string.ad_gold_num), coinsLabel.getText().toString());
            OnScreen.assertWhole(size, coinsLabel);
            withCoins.dismiss();

            GameAdPrivilegeTipDialog without = new GameAdPrivilegeTipDialog(game, null);
            without.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(size, without.findViewById(R.id.ad_tip_gold_layout).isShown());
            assertFalse(size, without.findViewById(R.id.ad_tip_gold_text).isShown());
            without.dismiss();
        }
    }

    /**
     * A timed tip whose game screen closes under it still frees the tips' queue when its time is
     * up, so the tip queued after it shows.
     */
    @Test
    public void aTimedTipFreesTheQueueWhenItsGameScreenHasClosed() {
        TaskQueue earlierQueue = TaskQueue.QueueHolder.instance;
        TaskQueue.QueueHolder.instance = new TaskQueue();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameAdPrivilegeDialog tip = new GameAdPrivilegeDialog(game, 1, 2, null);
            final int[] next = {0};
            TaskQueue.getInstance().enqueue("GameAdPrivilege", 1, true, tip::show);
            TaskQueue.getInstance().enqueue("GameAdPrivilege", 1, true, () -> next[0]++);
            shadowOf(Looper.getMainLooper()).idle();
            game.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, next[0]);
        } finally {
            TaskQueue.QueueHolder.instance = earlierQueue;
        }
    }

    /**
     * Two interstitial ads run at once (priority 0, as GameInterstitialAdFeature enqueues them) while
     * a privilege tip waits behind them; once the ads are complete, the tip is shown.
     */
    @Test
    public void aTipWaitingBehindTwoAdsOfOneNameIsShownWhenTheyComplete() {
        TaskQueue earlierQueue = TaskQueue.QueueHolder.instance;
        TaskQueue.QueueHolder.instance = new TaskQueue();
        try {
            final int[] shown = {0};
            TaskQueue.getInstance().enqueue("InterstitialAd", 0, false, null);
            TaskQueue.getInstance().enqueue("InterstitialAd", 0, false, null);
            TaskQueue.getInstance().enqueue("GameAdPrivilege", 1, true, () -> shown[0]++);
            TaskQueue.getInstance().complete("InterstitialAd");
            assertEquals(1, shown[0]);
        } finally {
            TaskQueue.QueueHolder.instance = earlierQueue;
        }
    }
}
