package com.vivo.hybrid.game.feature.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameAuthDialogTest {

    private final AppInfo mEarlierApp = GameRuntime.getInstance().getAppInfo();

    @After
    public void tearDown() {
        Dialog left = ShadowDialog.getLatestDialog();
        if (left != null) {
            left.dismiss();
        }
        // the choice is kept for the process and stored: both put back, as the runtime, for the next test
        ReflectionHelpers.<AtomicBoolean>getStaticField(GameAccountManager.class, "sIsAuth").set(false);
        MMKVUtils.getAuthConfigMMKV().removeValueForKey(GameAccountManager.KEY_AUTH_STATUS);
        MMKVUtils.getAuthConfigMMKV().removeValueForKey("prefs.has_auth_dialog_shown");
        GameRuntime.getInstance().setLand(false);
        GameRuntime.getInstance().setAppInfo(mEarlierApp);
    }

    /**
     * The auth dialog a game asks for its account (game_auth_dialog) on a 360x800 phone: its two
     * buttons say allow and refuse, a finger on refuse closes it and tells the game no, one on
     * allow closes it, tells the game yes and stores the consent.
     */
    @Test
    public void portraitButtonsSayAllowAndRefuseAndTakeTheirTaps() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        refuseThenAllow(false);
    }

    /** The same at 800x360, where the landscape game gets game_auth_dialog_land. */
    @Test
    public void landscapeButtonsSayAllowAndRefuseAndTakeTheirTaps() throws Exception {
        RuntimeEnvironment.setQualifiers("w800dp-h360dp-land");
        refuseThenAllow(true);
    }

    private void refuseThenAllow(boolean land) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameRuntime.getInstance().setAppInfo(AppInfo.fromString(app, "{\"package\":\"com.example.authgame\","
                + "\"name\":\"Auth game\",\"versionCode\":1,\"type\":\"game\"}"));
        GameRuntime.getInstance().setLand(land);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        GameAccountManager.AuthDialogClickListener listener = new GameAccountManager.AuthDialogClickListener() {
            @Override
            public void onAccept() {
                answers.add("accept");
            }

            @Override
            public void onReject() {
                answers.add("reject");
            }
        };

        Dialog refused = show(game, listener);
        Finger.tap(refused.findViewById(R.id.game_auth_reject));
        assertFalse(refused.isShowing());
        assertEquals("[reject]", answers.toString());

        Dialog allowed = show(game, listener);
        Finger.tap(allowed.findViewById(R.id.game_auth_accept));
        assertFalse(allowed.isShowing());
        assertEquals("[reject, accept]", answers.toString());
        // the consent is stored on the account thread
        for (int i = 0; i < 100 && !MMKVUtils.getAuthConfigMMKV().readBoolean(GameAccountManager.KEY_AUTH_STATUS, false); i++) {
            Thread.sleep(20);
        }
        assertTrue(GameAccountManager.checkAuth());
    }

    private static Dialog show(Activity game, GameAccountManager.AuthDialogClickListener listener) {
        GameAccountManager.showAuthDialog(game, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Allow", word(dialog, R.id.game_auth_accept));
        assertEquals("Refuse", word(dialog, R.id.game_auth_reject));
        return dialog;
    }

    private static String word(Dialog dialog, int id) {
        return ((GameOsButton) dialog.findViewById(id)).getButtonTextView().getText().toString();
    }
}
