package com.vivo.hybrid.game.runtime.dialog.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.permission.GamePermissionDialog;
import com.vivo.hybrid.game.jsruntime.permission.notification.GameNotiPermissionDialog;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.GameTextBaseDialog;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameExceptionDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameIndulgingEnterDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameQuitHintDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameQuitWarnDialog;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyQuitHintDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AbstractGameDialogTest {

    private static final String GAME = "com.example.dialoggame";

    @After
    public void tearDown() {
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", false);
        GameRuntime.getInstance().setExceptionDialogLastTime(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void portrait() {
        longTextScrollsWithinTheCap(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void landscape() {
        longTextScrollsWithinTheCap(true);
    }

    /** The permission dialog shows its hint, one of its two words, under its message. */
    @Test
    public void thePermissionDialogShowsItsHint() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        GamePermissionDialog dialog = new GamePermissionDialog(game, "A message", null, false);
        try {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            String hint = ((TextView) dialog.findViewById(R.id.hint_message)).getText().toString();
            assertTrue(hint, hint.equals(game.getString(R.string.game_permission_dialog_hint))
                    || hint.equals(game.getString(R.string.game_permission_dialog_hint_under_rom_4_5)));
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * Each game dialog opens with its message in its scroll view (dl_scrollview), and a long
     * message is capped: the dialog stays within its maximal height and the message scrolls. The
     * notification dialog's message, which its layout holds, shows its words inside the window.
     */
    private void longTextScrollsWithinTheCap(boolean land) {
        // the game's process sets Fresco up at its start (the notification dialog shows the game's icon)
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", land);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("A long line of the message ").append(i).append("<br>\n");
        }
        String orientation = land ? "landscape" : "portrait";
        AbstractGameDialog[] dialogs = {
                new GameExceptionDialog(game, GAME, GameExceptionDialog.EXCEPTION_JS, text.toString(), true),
                new GameLoginVerifyQuitHintDialog(game, orientation),
                new GameNotiPermissionDialog(game, orientation, GAME, "Game"),
                new GamePermissionDialog(game, text.toString(), null, false),
                new RealnameIndulgingEnterDialog(game, orientation),
                new RealnameQuitHintDialog(game, orientation),
                new RealnameQuitWarnDialog(game, orientation),
                new GameTextBaseDialog(game)};
        for (AbstractGameDialog dialog : dialogs) {
            dialog.message = text.toString();
            dialog.statementText = text.toString();
            try {
                dialog.show();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                String name = dialog.getClass().getSimpleName();
                ScrollView scroll = dialog.findViewById(R.id.dl_scrollview);
                View body = dialog.findViewById(R.id.dialog_layout);
                assertTrue(name + " shows its message", scroll != null && scroll.isShown() && scroll.getChildAt(0).getHeight() > 0);
                assertTrue(name + " is capped", dialog.mMaxHeight > 0 && body.getHeight() > 0 && body.getHeight() <= dialog.mMaxHeight);
                if (dialog instanceof GameNotiPermissionDialog) {
                    TextView message = dialog.findViewById(R.id.notification_msg);
                    assertEquals(game.getString(R.string.game_notification_dialog_message_default), message.getText().toString());
                    OnScreen.assertWhole(name, message);
                }
            } finally {
                dialog.dismiss();
            }
        }
        AbstractGameDialog permission = dialogs[3];
        ScrollView scroll = permission.findViewById(R.id.dl_scrollview);
        assertTrue("the long message scrolls", scroll.getHeight() > 0 && scroll.getHeight() < scroll.getChildAt(0).getHeight());
        assertTrue("its buttons stay", permission.findViewById(R.id.accept_button).getHeight() > 0
                && permission.findViewById(R.id.reject_button).getHeight() > 0);
    }
}
