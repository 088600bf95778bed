package com.vivo.hybrid.game.feature.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.ImageView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GameAuthLoadingDialogTest {

    private final AppInfo earlierApp = GameRuntime.getInstance().getAppInfo();

    @After
    public void tearDown() {
        Dialog left = ShadowDialog.getLatestDialog();
        if (left != null) {
            left.dismiss();
        }
        // the dialog's two-second auto-accept outlives it: stopped, and its consent put back, for the next test
        ReflectionHelpers.<CountDownTimer>getStaticField(GameAccountManager.class, "sCountDownTimer").cancel();
        ReflectionHelpers.<AtomicBoolean>getStaticField(GameAccountManager.class, "sIsAuth").set(false);
        MMKVUtils.getAuthConfigMMKV().removeValueForKey(GameAccountManager.KEY_AUTH_STATUS);
        GameRuntime.getInstance().setLand(false);
        GameRuntime.getInstance().setAppInfo(earlierApp);
    }

    /**
     * The auth loading dialog, shown as GameAccountManager.showAuthLoadingDialog shows it
     * while a game asks for its account, shows its turning loading mark at 360x800 (game_auth_loading_dialog)
     * and 800x360 (game_auth_loading_dialog_land).
     */
    @Test
    public void loadingDialogShowsItsTurningMark() {
        Application app = RuntimeEnvironment.getApplication();
        GameRuntime.getInstance().setAppInfo(AppInfo.fromString(app, "{\"package\":\"com.example.authgame\","
                + "\"name\":\"Auth game\",\"versionCode\":1,\"type\":\"game\"}"));
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            GameRuntime.getInstance().setLand(size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameAccountManager.showAuthLoadingDialog(game, null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(size, dialog instanceof GameAuthLoadingDialog && dialog.isShowing());
            ImageView mark = dialog.findViewById(R.id.loading_auth_progress_image);
            assertNotNull(size, mark.getDrawable());
            assertNotNull(size, mark.getAnimation());
            OnScreen.assertWhole(size + " loading mark", mark);
            dialog.dismiss();
        }
    }

    /**
     * A finger on the loading dialog's cancel stops its two-second auto-accept: the game is not
     * authorised after the user cancelled.
     */
    @Test
    public void cancelStopsTheAutoAccept() {
        Application app = RuntimeEnvironment.getApplication();
        GameRuntime.getInstance().setAppInfo(AppInfo.fromString(app, "{\"package\":\"com.example.authgame\","
                + "\"name\":\"Auth game\",\"versionCode\":1,\"type\":\"game\"}"));
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean accepted = new AtomicBoolean();
        GameAccountManager.showAuthLoadingDialog(game, new GameAuthLoadingDialog.AuthLoadingDialogClickListener() {
            @Override
            public void onAccept() {
                accepted.set(true);
            }

            @Override
            public void onCancel() {
            }
        });
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_auth_loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(accepted.get());
    }
}
