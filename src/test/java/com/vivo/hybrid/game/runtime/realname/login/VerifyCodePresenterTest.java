package com.vivo.hybrid.game.runtime.realname.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodePresenterTest {

    // the slide check's close answers the login manager, which keeps the game screen it is made with
    private final Object earlierLogin = ReflectionHelpers.getStaticField(GameLoginVerifyCodeManager.class,
            "sGameLoginVerifyCodeManager");

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        ReflectionHelpers.setStaticField(GameLoginVerifyCodeManager.class, "sGameLoginVerifyCodeManager", earlierLogin);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void theLoginDialogsRowsTakeTheirTapsInPortrait() {
        tapTheRows(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theLoginDialogsRowsTakeTheirTapsInLandscape() {
        tapTheRows(true);
    }

    /**
     * The password login dialog: forgot password asks the account service for its password page; a slide check
     * hides the dialog's rows, its retry reloads the page and its close brings the rows back; the
     * verification code row opens the code login, whose close closes it.
     */
    private void tapTheRows(boolean land) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        GameRuntime.getInstance().setLand(land);
        VerifyCodePresenter presenter = new VerifyCodePresenter(game, land ? "landscape" : "portrait");
        presenter.showGamePwdLoginDialog(false, 0, "138****0000");
        shadowOf(Looper.getMainLooper()).idle();
        try {
            tapTheRows(game, presenter, ShadowDialog.getLatestDialog());
        } finally {
            // the code login's close leaves its quit hint, which would keep the next test's dialogs out
            for (Dialog shown : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                shown.dismiss();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tapTheRows(Activity game, VerifyCodePresenter presenter, Dialog pwd) {

        TextView forgot = pwd.findViewById(R.id.ll_login_forgot);
        assertEquals(game.getString(R.string.game_pwd_login_forgot), forgot.getText().toString());
        Finger.tap(forgot);
        assertTrue(ShadowLog.getLogsForTag("BBKAccountManager").stream()
                .anyMatch(log -> log.msg.startsWith("accountFindPwd")));

        presenter.showRiskSlideDialog("https://risk.example/slide", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        GameSlideVerifyDialog slide = (GameSlideVerifyDialog) ShadowDialog.getLatestDialog();
        assertFalse(forgot.isShown());
        slide.onSdkLoadFailed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView retry = slide.findViewById(R.id.verify_webview_failed);
        assertEquals(game.getString(R.string.quick_app_search_loading_failed), retry.getText().toString());
        Finger.tap(retry);
        assertFalse(retry.isShown());
        assertTrue(slide.findViewById(R.id.verify_webview_progress).isShown());
        Finger.tap(slide.findViewById(R.id.verify_close));
        assertFalse(slide.isShowing());
        assertTrue(forgot.isShown());

        View verify = pwd.findViewById(R.id.ll_login_verify);
        assertEquals(game.getString(R.string.game_pwd_login_verify),
                ((TextView) ((ViewGroup) verify).getChildAt(0)).getText().toString());
        Finger.tap(verify);
        assertFalse(pwd.isShowing());
        Dialog code = ShadowDialog.getLatestDialog();
        assertNotSame(pwd, code);
        View close = code.findViewById(R.id.verify_close);
        assertEquals(game.getString(R.string.close),
                ((TextView) ((ViewGroup) close).getChildAt(0)).getText().toString());
        Finger.tap(close);
        assertFalse(code.isShowing());
    }
}
